/*
 * Holds integer error codes as constants. Zero is success and small negative values are local and
 * server failures. Large positive values are bases that mark the range used by each module.
 */
package com.zego.zegosdk.manager.document;

// 错误码, 0位成功，<0为失败
public class ZegoLocalErrorCode {
    public static final int kZegoSucceed = 0;                                   // 成功
    public static final int kZegoErrorNotInited = -1;                           // 未初始化
    public static final int kZegoErrorNotOnline = -2;                           // 离线状态
    public static final int kZegoErrorInvalidParams = -100;                     // 非法参数
    public static final int kZegoErrorDuplicatedParams = -101;                  // 重复参数
    public static final int kZegoErrorTargetNotExists = -102;                   // 对象不存在
    public static final int kZegoErrorContentTooLong = -103;                    // 参数长度超过限制
    public static final int kZegoErrorOperationBusying = -200;                  // 操作正忙
    public static final int kZegoErrorOperationTooOften = -201;                 // 操作过于频繁
    public static final int kZegoErrorOperationNotAllowed = -202;               // 操作非法
    public static final int kZegoErrorOperationSendFailed = -203;               // 操作发送失败
    public static final int kZegoErrorOperationAborted = -204;                  // 操作被中止（可能是调用logout时，操作正在进行中，被中止了）
    public static final int kZegoErrorBadService = -300;                        // 服务不可用
    public static final int kZegoErrorInvalidServerParams = -301;               // 参数丢弃（一般不会出现）
    public static final int kZegoErrorBadNetwork = -1000;                       // 网络不畅

    /**
     * Room errors are offsets from this base, so kZegoErrorRoomEnterAborted is 10000001 and
     * kZegoErrorRoomReEnterAborted is 10000002.
     */
    public static final int kZegoErrorRoomBase = 10000000;                      // 房间部分错误值基
    public static final int kZegoErrorRoomEnterAborted = kZegoErrorRoomBase + 1;        // 创建房间操作被打断
    public static final int kZegoErrorRoomReEnterAborted = kZegoErrorRoomBase + 2;      // 重连房间操作被打断


    /**
     * Only this base is declared here; no offsets from it are defined in this class.
     */
    public static final int kZegoErrorJoinLiveQueueBase = 60000000;             // 连麦部分错误值基

    // 白板相关错误码
    public static final int kZegoErrorWhiteboardBase = 80000000;
    /**
     * The module base 70000000 sits between the join-live base 60000000 and the whiteboard base
     * 80000000, so each range spans ten million values.
     */
    public static final int kZegoErrorModuleBase = 70000000;

    /**
     * Shares the value 0 with kZegoSucceed, so a bare number cannot tell the two apart; the caller
     * must know which kind of value it holds.
     */
    public static final int kZegoSeqInvalid = 0; //无顺序要求，key = "0"
    //QAA相关错误
    public static final int kZegoErrorQAABase = 110000000;
    //文档相关错误
    public static final int kZegoErrorDocumentBase = 90000000;
    /**
     * The document codes are plain negatives from -2000 down to -2007, not offsets from
     * kZegoErrorDocumentBase.
     */
    public static final int kZegoErrorDocumentLocalFileNotExist = -2000;         // 本地文件不存在

    //server 错误码
    public static final int kZegoErrorDocumentConvertPending = -2001;     //文件转换等待
    /**
     * The server codes continue the -2000 sequence, one step down per code.
     */
    public static final int kZegoErrorDocumentAlreadyOpened = -2002;      //文档已打开
    public static final int kZegoErrorDocumentNotExist =  -2003;          //文档不存在
    public static final int kZegoErrorDocumentAlreadyExist = -2004;       //文档已存在
    public static final int kZegoErrorDocumentCreateModuleFailed = -2005; //创建模块失败
    public static final int kZegoErrorDocumentExceededFileSizeLimit = -2006; //超过文件限制
    public static final int kZegoErrorDocumentOpenFailed = -2007;            //文档打开失败
}
