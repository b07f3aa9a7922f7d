package com.zego.zegosdk.bean;

import com.zego.appdc.user.ZegoUserInfo;

/**
 * The signed-in account, as the login reply describes it. Field names stay in snake_case,
 * matching the keys of that payload; "version" is the account's edition.
 */
public class AccountInfo {

    private long user_id;
    private String account;
    private long company_id;
    private String company_name;
    private int org_status;
    private int version;

    public long getUserId() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getCompanyId() {
        return company_id;
    }

    public void setCompanyId(long companyId) {
        this.company_id = companyId;
    }

    public String getCompanyName() {
        return company_name;
    }

    public void setCompanyName(String companyName) {
        this.company_name = companyName;
    }

    /**
     * An account belongs to an organisation while it has a company id.
     */
    public boolean hasBindCompany() {
        return company_id != 0;
    }

    public void setOrgStatus(int orgStatus) {
        this.org_status = orgStatus;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The edition as the analytics properties carry it.
     */
    public String getAnalyticsVersionName() {
        return String.valueOf(version);
    }

    /**
     * Takes over the organisation name of freshly fetched information.
     */
    public void update(ZegoUserInfo info) {
        company_name = info.companyName();
    }
}
