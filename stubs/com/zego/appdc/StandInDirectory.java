/*
 * Stand-in for the closed platform SDK (com.zego.appdc.**): the in-memory state that the entry,
 * user, organisation, conference and shared-file stand-ins share, not a type of the SDK itself.
 * It keeps the accounts created by sign-up, the signed-in account, the last session (for
 * ZegoEntry.login(boolean)), the guest identity (ZegoAPPDCSDK default user) and the organisations
 * named in the settings file ("organizations", separated by ';'). Nothing is written to disk.
 */
package com.zego.appdc;

import com.zego.appdc.user.ZegoUserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class StandInDirectory {

    /** Organisation status of an account: in no organisation. */
    public static final int ORG_NONE = 0;
    /** Organisation status of an account: member. */
    public static final int ORG_MEMBER = 4;
    /** Organisation status of an account: has left its organisation. */
    public static final int ORG_LEFT = 8;

    /**
     * The WeChat user of this device: a WeChat auth code (login or bind) stands for this user,
     * since the stand-in cannot ask WeChat who granted it.
     */
    public static final String DEVICE_WECHAT_ID = "wechat-user-of-this-device";

    /** One registered account. */
    public static final class Account {
        public final long id;
        public String name;
        public String countryCode;
        public String cellphone;
        public String email;
        /** Null or empty: no password set (e.g. a WeChat sign-up that skipped it). */
        public String password;
        public String weChatId;
        public long companyId;
        public int orgStatus = ORG_NONE;
        /** Token handed out at the last login; accepted by ZegoEntry.loginWithToken. */
        public String token;

        Account(long id) {
            this.id = id;
        }

        public boolean hasPassword() {
            return password != null && !password.isEmpty();
        }
    }

    /** One organisation (company); its id doubles as its department id. */
    public static final class Company {
        public final long id;
        public final String name;

        Company(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    private static long nextAccountId = 0;
    private static List<Company> companies;
    private static String companiesSetting;

    private static Account signedIn;
    private static Account lastSession;

    private static String guestId;
    private static String guestName;
    private static long appId;

    private StandInDirectory() {
    }

    public static synchronized Account createAccount(String name) {
        if (nextAccountId == 0) {
            nextAccountId = StandIn.settingLong("entry.first_user_id", 10001L);
        }
        Account account = new Account(nextAccountId++);
        account.name = name;
        ACCOUNTS.put(account.id, account);
        return account;
    }

    public static synchronized Account findById(long id) {
        return ACCOUNTS.get(id);
    }

    public static synchronized Account findByPhone(String countryCode, String cellphone) {
        String cc = normalizeCountryCode(countryCode);
        for (Account account : ACCOUNTS.values()) {
            if (account.cellphone != null && account.cellphone.equals(cellphone)
                    && normalizeCountryCode(account.countryCode).equals(cc)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : ACCOUNTS.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    public static synchronized Account findByWeChat(String weChatId) {
        for (Account account : ACCOUNTS.values()) {
            if (weChatId != null && weChatId.equals(account.weChatId)) {
                return account;
            }
        }
        return null;
    }

    public static synchronized List<Account> membersOf(long companyId) {
        List<Account> members = new ArrayList<>();
        for (Account account : ACCOUNTS.values()) {
            if (companyId != 0 && account.companyId == companyId) {
                members.add(account);
            }
        }
        return members;
    }

    /** "+86", " 86" and "86" name the same country. */
    public static String normalizeCountryCode(String countryCode) {
        if (countryCode == null) {
            return "";
        }
        return countryCode.trim().replace("+", "");
    }

    /** The account name handed back to the app: the e-mail, else the phone number, else "wx:id". */
    public static String accountName(Account account) {
        if (account.email != null && !account.email.isEmpty() && (account.cellphone == null || account.cellphone.isEmpty())) {
            return account.email;
        }
        if (account.cellphone != null && !account.cellphone.isEmpty()) {
            return account.cellphone;
        }
        if (account.email != null && !account.email.isEmpty()) {
            return account.email;
        }
        return "wx:" + account.id;
    }

    // ---- organisations

    /** Read again when the setting changes, as StandIn reads the other settings. */
    public static synchronized List<Company> companies() {
        String names = StandIn.setting("organizations", "");
        if (companies == null || !names.equals(companiesSetting)) {
            companiesSetting = names;
            companies = new ArrayList<>();
            long id = 1;
            for (String name : names.split(";")) {
                if (!name.trim().isEmpty()) {
                    companies.add(new Company(id++, name.trim()));
                }
            }
        }
        return companies;
    }

    public static Company findCompany(long id) {
        for (Company company : companies()) {
            if (company.id == id) {
                return company;
            }
        }
        return null;
    }

    public static Company findCompany(String name) {
        if (name == null) {
            return null;
        }
        for (Company company : companies()) {
            if (company.name.toLowerCase(Locale.ROOT).equals(name.trim().toLowerCase(Locale.ROOT))) {
                return company;
            }
        }
        return null;
    }

    public static String companyName(Account account) {
        Company company = findCompany(account.companyId);
        return company == null ? "" : company.name;
    }

    // ---- sessions

    public static synchronized Account signedIn() {
        return signedIn;
    }

    public static synchronized void setSignedIn(Account account) {
        signedIn = account;
        if (account != null) {
            lastSession = account;
        }
    }

    public static synchronized Account lastSession() {
        return lastSession;
    }

    public static synchronized void setLastSession(Account account) {
        lastSession = account;
    }

    // ---- guest (ZegoAPPDCSDK default user)

    public static synchronized String guestId() {
        if (guestId == null) {
            guestId = "guest-" + UUID.randomUUID().toString().substring(0, 8);
        }
        return guestId;
    }

    public static synchronized String guestName() {
        return guestName == null ? guestId() : guestName;
    }

    public static synchronized void setGuest(String id, String name) {
        if (id != null && !id.isEmpty()) {
            guestId = id;
        }
        guestName = name;
    }

    /** The app id given to ZegoAPPDCSDK.init; handed out in the room extra info. */
    public static synchronized long appId() {
        return appId;
    }

    public static synchronized void setAppId(long id) {
        appId = id;
    }

    // ---- user infos

    public static ZegoUserInfo toUserInfo(Account account) {
        return new ZegoUserInfo(account.id, account.name, account.cellphone, account.email,
                companyName(account), true);
    }

    public static ZegoUserInfo toUserInfo(Company company) {
        return new ZegoUserInfo(company.id, company.name, null, null, company.name, false);
    }
}
