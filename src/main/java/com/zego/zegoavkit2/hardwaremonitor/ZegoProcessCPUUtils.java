/*
 * Estimates a Linux process's share of total CPU time from /proc. getProcessCpuAction reads the
 * process's user and kernel ticks, getCpuAction reads the aggregate cpu line, and getUsage turns
 * the change between two samples into a percentage through div. The one-argument getUsage keeps
 * its last sample in static fields shared by all callers and pids, so its first call only records
 * a baseline. The two-argument getUsage takes both samples itself and keeps no state.
 */
package com.zego.zegoavkit2.hardwaremonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

/**
 * 根据PID获取应用的 CPU 使用率
 *
 */
public class ZegoProcessCPUUtils {
    // 上一次采样得到的本进程与全系统 CPU 时间
    private static double mLastProcessCpu = 0.0;
    private static double mLastAllCpu = 0.0;

    /**
     * Returns the process's CPU percentage since the previous call, truncated to two decimals and
     * clamped to 0..100. For example, 30 process ticks out of 400 total gives 30*100/400 = 7.5. A
     * non-positive pid returns 0 without touching the stored sample.
     */
    public static double getUsage(int pid) {
        if(pid <= 0) {
            return 0.0d;
        }

        String[] cpuInfo = getProcessCpuAction(pid);
        double cpu = 0.0d;

        if (cpuInfo != null) {
            cpu = Double.parseDouble(cpuInfo[1]) + Double.parseDouble(cpuInfo[2]);
        }
        String[] cpuAll = getCpuAction();
        double allCpu = 0;
        if (cpuAll != null) {
            // Summing starts at index 2 because splitting the cpu line on single spaces yields the
            // label and then an empty token from the double space after it.
            for (int i = 2; i < cpuAll.length; i++) {
                allCpu += Double.parseDouble(cpuAll[i]);
            }
        }

        double result = 0.0d;

        // When both stored values are zero there is no baseline yet, so this call only records one
        // and returns 0.
        if (mLastAllCpu == 0 && mLastProcessCpu == 0) {
            mLastAllCpu = allCpu;
            mLastProcessCpu = cpu;
            return result;
        }

        double allCpuDiff = (allCpu - mLastAllCpu);
        // When no system time has elapsed the result stays 0, but the baseline is still replaced
        // below.
        if (allCpuDiff != 0) {
            result = div((cpu - mLastProcessCpu) * 100, (allCpu - mLastAllCpu), 2);
            if (result < 0) {
                result = 0;
            } else if (result > 100) {
                result = 100;
            }
        }

        mLastAllCpu = allCpu;
        mLastProcessCpu = cpu;

        return result;
    }

    /**
     * Returns {percentage, summed user and kernel ticks from the first sample}, measured across a
     * sleep of interval milliseconds. Intervals under 500 are raised to 500, and the calling
     * thread blocks for that time.
     */
    public static double[] getUsage(int pid, int interval) {
        double[] result = new double[2];

        if(pid <= 0) {
            return result;
        }

        String[] cpuInfo1 = getProcessCpuAction(pid);

        double cpu1 = 0.0d;

        if (cpuInfo1 != null) {
            cpu1 = Double.parseDouble(cpuInfo1[1]) + Double.parseDouble(cpuInfo1[2]);
        }
        String[] cpuAll1 = getCpuAction();
        double allCpu1 = 0;
        if (cpuAll1 != null) {
            for (int i = 2; i < cpuAll1.length; i++) {
                allCpu1 += Double.parseDouble(cpuAll1[i]);
            }
        }

        try {
            Thread.sleep(interval >= 500 ? interval : 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and takes the second sample at once, so the measured
            // window may be shorter than requested.
            Thread.currentThread().interrupt();
        }

        String[] cpuInfo2 = getProcessCpuAction(pid);

        double cpu2 = 0.0d;

        if (cpuInfo2 != null) {
            cpu2 = Double.parseDouble(cpuInfo2[1]) + Double.parseDouble(cpuInfo2[2]);
        }
        String[] cpuAll2 = getCpuAction();
        double allCpu2 = 0;
        if (cpuAll2 != null) {
            for (int i = 2; i < cpuAll2.length; i++) {
                allCpu2 += Double.parseDouble(cpuAll2[i]);
            }
        }

        double allCpuDiff = (allCpu2 - allCpu1);
        if (allCpuDiff != 0) {
            result[0] = div((cpu2 - cpu1) * 100, (allCpu2 - allCpu1), 2);
            if (result[0]< 0) {
                result[0] = 0;
            } else if (result[0] > 100) {
                result[0] = 100;
            }
        }
        result[1] = cpu1;

        return result;
    }

    /**
     * Returns the first line of /proc/stat split on spaces, or null when the file is missing or
     * unreadable.
     */
    private static String[] getCpuAction() {
        final String STATFILE = "/proc/stat";
        String[] cpuInfos = new String[7];
        File file = new File(STATFILE);
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader, 8192);

            String line = bufferedReader.readLine();
            if (line != null) {
                cpuInfos = line.split(" ");

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeReader(bufferedReader);
        return cpuInfos;
    }

    /**
     * Returns {name, utime, stime} as strings from fields 2, 14 and 15 of /proc/<pid>/stat, or
     * null when that file is missing or unreadable.
     */
    private static String[] getProcessCpuAction(int pid) {
        String[] cpuInfos = new String[3];
        String actionInfo = "/proc/" + pid + "/stat";
        File file = new File(actionInfo);
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            if (line != null) {
                // 取进程名以及第 14、15 项（用户态与核心态 CPU 时间）
                String[] actionFile = line.split(" ");
                cpuInfos[0] = actionFile[1];
                cpuInfos[1] = actionFile[13];
                cpuInfos[2] = actionFile[14];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeReader(bufferedReader);
        return cpuInfos;
    }

    /**
     * Divides BigDecimals built from each double's decimal string, truncating toward zero to scale
     * digits, so div(200, 3, 2) gives 66.66. A zero divisor throws ArithmeticException, which is
     * caught and turned into 0.0.
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    private static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
