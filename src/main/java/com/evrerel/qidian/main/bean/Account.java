/*
 * Holds the signed-in user's session and account settings, persisting them in the
 * SharedPreferences supplied by AccountManager. getAccountFromSp builds a fresh instance and fills
 * it from storage; the token, user and corporation fields then live in memory until save writes
 * them back or delete removes them. Profile values such as name, phone, mail and avatar time are
 * not kept here but read from and written to the Contact row whose id is userId. Many other
 * settings go straight to preferences under keys carrying the userId or the login corporation's
 * id, so those should be set before such calls.
 */
package com.evrerel.qidian.main.bean;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.utils.DESEncryptUtil;
import com.evrerel.qidian.contact.bean.CardContactBean;
import com.evrerel.qidian.main.manager.AccountManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 帐号实体类
 */
public class Account {

	/**
	 * Stored encoded under the userId key, and used both as the suffix of per-user preference keys
	 * and as the Contact lookup id; empty until loaded or set.
	 */
	private String userId = "";// 用户id
	private String access_token = "";
	private String refresh_token = "";
    /**
     * Defaults to -1, the same value loadAccount uses when no expiresIn key is stored.
     */
    private long expiresIn = -1;
	/**
	 * Public and overwritten on every getCardContactBean call, so it is only as current as the
	 * last such call.
	 */
	public CardContactBean cardcontact;
    /**
     * In-memory copies of the customer manager fields. loadAccount does not fill them, so on an
     * instance from getAccountFromSp they start empty and the getters fall back to preferences.
     */
    private String customer_manager_name="";
    private String customer_manager_phone="";

    /**
     * Parsed from the corpList JSON array; when the key is absent the default empty array yields
     * an empty list rather than null.
     */
    private List<Corporation> corporationList; // 企业信息
    /**
     * Null when nothing is stored. The teleconf, full-load and marquee methods dereference it, so
     * they need it set.
     */
    private Corporation loginCorporation; // 选中的企业信息
    /**
     * Set by setIsAdmin, while isAdmin() answers from preferences rather than from this field.
     */
    private boolean isAdmin = false;

    /**
     * Each call makes a new instance, so callers do not share in-memory state; setter changes
     * reach other instances only after save.
     */
    public static Account getAccountFromSp() {
        Account account = new Account();
        account.loadAccount();
        return account;
    }

	/**
	 * Parses the CardContactBean preference on every call; with nothing stored, the default empty
	 * object parses to a bean with default fields.
	 */
	public CardContactBean getCardContactBean() {
		cardcontact = JSON.parseObject(
				AccountManager.getInstance().getPreferences().getString("CardContactBean",
						"{}"), CardContactBean.class);
		return cardcontact;
	}

	/**
	 * Mirrors save: the three string credentials go through DESEncryptUtil.decode, and the
	 * corporation list and login corporation are parsed from JSON. If the access token comes back
	 * empty it is reset to the default token literal, so a freshly loaded account never carries an
	 * empty token.
	 */
	private synchronized void loadAccount() {
        SharedPreferences prefs = AccountManager.getInstance().getPreferences();
        this.userId = DESEncryptUtil.decode(prefs.getString("userId", ""));
        this.access_token = DESEncryptUtil.decode(prefs.getString("accessToken", "DEFAULT_ACCESS_TOKEN_PLACEHOLDER"));
        if (TextUtils.isEmpty(this.access_token)) {
            this.access_token = "DEFAULT_ACCESS_TOKEN_PLACEHOLDER";
        }
        this.refresh_token = DESEncryptUtil.decode(prefs.getString("refreshToken", ""));
        // Read as a long because save stores it with putLong; -1 when absent.
        this.expiresIn = prefs.getLong("expiresIn", -1);
        this.corporationList = JSON.parseArray(prefs.getString("corpList", "[]"), Corporation.class);
        // A missing or empty loginCorporation entry leaves the field null instead of parsing the
        // empty-object default. This includes one cleared by save writing null.
        if (TextUtils.isEmpty(prefs.getString("loginCorporation", null))) {
            this.loginCorporation = null;
        } else {
            this.loginCorporation = JSON.parseObject(prefs.getString("loginCorporation", "{}"), Corporation.class);
        }
    }

    /**
     * Removes only the six session keys written by save. Per-user keys such as relate_corps_,
     * visible_code_ and isadmin_, and the per-corporation teleconf values, stay stored. The
     * in-memory fields of this instance are not reset.
     */
    public synchronized void delete() {
        SharedPreferences.Editor edit = AccountManager.getInstance().getPreferences().edit();
        edit.remove("userId");
        edit.remove("accessToken");
        edit.remove("refreshToken");
        edit.remove("expiresIn");
        edit.remove("corpList");
        edit.remove("loginCorporation");
        // commit writes synchronously, so a following getAccountFromSp already sees the removal.
        edit.commit();
    }

    /**
     * 保存到本地
     */
    public synchronized void save() {
        // Credentials are encoded before storing, matching the decode in loadAccount.
        SharedPreferences.Editor edit = AccountManager.getInstance().getPreferences().edit();
        edit.putString("userId", DESEncryptUtil.encode(this.userId));
        edit.putString("accessToken", DESEncryptUtil.encode(this.access_token));
        edit.putString("refreshToken", DESEncryptUtil.encode(this.refresh_token));
        edit.putLong("expiresIn", this.expiresIn);
        // A null list is skipped, so the previously stored corpList survives. A null login
        // corporation is written as null, which removes the key, so loadAccount reads it back as
        // null.
        if (corporationList != null) {
            edit.putString("corpList", JSON.toJSONString(this.corporationList));
        }
        if (loginCorporation != null) {
            edit.putString("loginCorporation", JSON.toJSONString(this.loginCorporation));
        } else {
            edit.putString("loginCorporation", null);
        }
        edit.commit();
    }

    //保存计费信息至本地
    public synchronized void saveTeleconfTime() {
        // Copies the login corporation's three teleconf figures into float keys prefixed by its
        // corp id; for example, id 15 gives 15teleconf_free, 15teleconf_paid and 15teleconf_used.
        // With no login corporation nothing is put, but the empty commit still runs.
        SharedPreferences.Editor edit = AccountManager.getInstance().getPreferences().edit();
        if (loginCorporation != null) {
            edit.putFloat(loginCorporation.getCorp_id() + "teleconf_free", loginCorporation.getTeleconf_free());
            edit.putFloat(loginCorporation.getCorp_id() + "teleconf_paid", loginCorporation.getTeleconf_paid());
            edit.putFloat(loginCorporation.getCorp_id() + "teleconf_used", loginCorporation.getTeleconf_used());
        }
        edit.commit();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Looks up the Contact row by userId on every call. The profile getters below turn a null
     * result into an empty string or 0.
     */
    public Contact getContact() {
        return ContactDaoHelper.getInstance().getDataById(this.userId);
    }

    // 获取个人姓名
    public String getName() {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        return contact != null ? contact.getName() : "";
    }

    // 获取电话
    public String getPhone() {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        return contact != null ? contact.getPhone() : "";
    }

    // 获取邮箱
    public String getEmail() {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        return contact != null ? contact.getMail() : "";
    }

    public long getAvatarTime() {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        return contact != null ? contact.getAvatarTime() : 0L;
    }

    /**
     * Each profile setter reads, modifies and writes back the whole Contact row. It expects a row
     * for userId to exist, since the lookup result is used without a check.
     */
    public void setEmail(String email) {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        contact.setMail(email);
        ContactDaoHelper.getInstance().updateData(contact);
    }

    public void setName(String name) {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        contact.setName(name);
        ContactDaoHelper.getInstance().updateData(contact);
    }

    public void setAvatarTime(long avatarTime) {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        contact.setAvatarTime(avatarTime);
        ContactDaoHelper.getInstance().updateData(contact);
    }

    public void setPhone(String phone) {
        Contact contact = ContactDaoHelper.getInstance().getDataById(this.userId);
        contact.setPhone(phone);
        ContactDaoHelper.getInstance().updateData(contact);
    }

    public Corporation getLoginCorporation() {
        return loginCorporation;
    }

    public void setLoginCorporation(Corporation loginCorporation) {
        this.loginCorporation = loginCorporation;
    }

    /**
     * Changes the login corporation in memory and stores its teleconf figures at once; the change
     * of corporation itself is persisted only by a later save.
     */
    public void setLoginCorporationAndSaveTeleconfTime(Corporation corp) {
        this.loginCorporation = corp;
        saveTeleconfTime();
    }

    public List<Corporation> getCorporationList() {
        return corporationList;
    }

    public void setCorporationList(List<Corporation> corporationList) {
        this.corporationList = corporationList;
    }

    /**
     * Rebuilds corporations from the per-user string set written by setRelateCorpList. Each entry
     * is split on commas, and only the first field, parsed as a long id, and the second, the name,
     * are used; for example, 15,Sales gives id 15 and name Sales. Every other field gets a fixed
     * default: status FREE, root dept id and user state -1, and empty strings.
     */
    public List<Corporation> getRelateCorpList() {
        Set<String> strSets = AccountManager.getInstance().getPreferences().getStringSet("relate_corps_" + this.userId, null);
        List<Corporation> relateCorpList = new ArrayList<>();
        if (strSets != null) {
            for (String str : strSets) {
                String[] arrayS = str.split(",");
                long corp_id = 0;
                String corp_name = "";
                String corp_logo = "";
                String admins = "";
                String city = "";
                String province = "";

                int root_dept_id = -1;
                int user_state = -1;
                boolean last_login = false;
                String status = "FREE";
                String configInfo = "";

                if (arrayS.length >= 1) {
                    corp_id = Long.valueOf(arrayS[0]);
                }
                if (arrayS.length >= 2) {
                    corp_name = String.valueOf(arrayS[1]);
                }
                relateCorpList.add(new Corporation(corp_id, corp_name, corp_logo, city, province,
                        root_dept_id, user_state, last_login, status, admins, configInfo));
            }
        }
        return relateCorpList;
    }

    /**
     * Stores each corporation as id,name. Identical pairs collapse into one set entry, and the new
     * set replaces whatever was stored for this user, so the order of the list is not kept.
     */
    public void setRelateCorpList(List<Corporation> list) {
        Set<String> strSets = new HashSet<>();
        for (Corporation corp : list) {
            String str = String.valueOf(corp.getCorp_id()) + "," + corp.getCorp_name();
            strSets.add(str);
        }
        AccountManager.getInstance().getPreferences().edit().putStringSet("relate_corps_" + this.userId, strSets).commit();
    }

    /**
     * Marquee lines are kept per login corporation. A missing set gives an empty list, and because
     * a set is stored, duplicates are gone and the original order is not kept.
     */
    public List<String> getMarquee() {
        Set<String> mStrset = AccountManager.getInstance().getPreferences().getStringSet("Marquee_" + getLoginCorporation().getCorp_id(), null);
        List<String> mList = new ArrayList<>();
        if (mStrset != null) {
            for (String s : mStrset) {
                mList.add(s);
            }
        }
        return mList;
    }

    /**
     * Replaces the stored set for the current login corporation, which must be non-null here as
     * well.
     */
    public void saveMarquee(List<String> mList) {
        Set<String> mSet = new HashSet<>();
        for (String s :mList){
            mSet.add(s);
        }
        AccountManager.getInstance().getPreferences().edit().putStringSet("Marquee_" + getLoginCorporation().getCorp_id(), mSet).commit();
    }

    public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

    /**
     * Reads from preferences, not from loginCorporation, so it reflects the last saveTeleconfTime
     * or setter call. It returns 0 when nothing is stored for that corp id.
     */
    public float getTeleconfFreeTime() {
        SharedPreferences prefs = AccountManager.getInstance().getPreferences();
        return prefs.getFloat(loginCorporation.getCorp_id() + "teleconf_free", 0);
	}

	/**
	 * Writes the free-time key directly without changing the Corporation object, so the in-memory
	 * value and the stored one can differ afterwards.
	 */
	public synchronized void setTeleconfFreeTime(float time) {
		SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
		mEdit.putFloat(loginCorporation.getCorp_id() + "teleconf_free", time);
		mEdit.commit();
	}

	public float getTeleconfPaidTime() {
        SharedPreferences prefs = AccountManager.getInstance().getPreferences();
        return prefs.getFloat(loginCorporation.getCorp_id() + "teleconf_paid", 0);
	}

	public synchronized void setTeleconfPaidTime(float time) {
		SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
		mEdit.putFloat(loginCorporation.getCorp_id() + "teleconf_paid", time);
		mEdit.commit();
	}

	public float getTeleconfUsedTime() {
        SharedPreferences prefs = AccountManager.getInstance().getPreferences();
        return prefs.getFloat(loginCorporation.getCorp_id() + "teleconf_used", 0);
	}

	public synchronized void setTeleconfUsedTime(float time) {
		SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
		mEdit.putFloat(loginCorporation.getCorp_id() + "teleconf_used", time);
		mEdit.commit();
	}

    /**
     * Keyed by userId and returns -1 when nothing is stored.
     */
    public synchronized int getAccountVisibleCode() {
        return AccountManager.getInstance().getPreferences().getInt("visible_code_" + userId, -1);
    }

    public synchronized void setAccountVisibleCode(int visible_code) {
        AccountManager.getInstance().getPreferences().edit().putInt("visible_code_" + userId, visible_code).commit();
    }

    /**
     * The getter uses the current login corporation, while setFullLoadCode takes a corp id
     * explicitly. A flag saved for id 15 is therefore read back only while corporation 15 is the
     * login one.
     */
    public synchronized boolean getFullLoadCode() {
        String corpId = String.valueOf(loginCorporation.getCorp_id());
        return AccountManager.getInstance().getPreferences().getBoolean("fullLoad_code_" + corpId, false);
    }

    public synchronized void setFullLoadCode(String corpId,boolean value) {
        AccountManager.getInstance().getPreferences().edit().putBoolean("fullLoad_code_" + corpId, value).commit();
    }

    public synchronized int getOutOfCompanyTimes() {
        return AccountManager.getInstance().getPreferences().getInt("outOfCompany_times_" + userId, 0);
    }

    /**
     * Increments the per-user counter but caps it at 2: a stored 0 becomes 1, 1 becomes 2, and 2
     * stays 2. The read and write sit in one synchronized method, so calls on the same instance do
     * not interleave.
     */
    public synchronized void addOutOfCompanyTimesOrNot() {
        int times = AccountManager.getInstance().getPreferences().getInt("outOfCompany_times_" + userId, 0);
        if (times < 2) {
            AccountManager.getInstance().getPreferences().edit().putInt("outOfCompany_times_" + userId, ++times).commit();
        }
    }

    public synchronized void setOutOfCompanyTimes(int times) {
        AccountManager.getInstance().getPreferences().edit().putInt("outOfCompany_times_" + userId, times).commit();
    }

    public synchronized void clearOutOfCompanyTimes() {
        AccountManager.getInstance().getPreferences().edit().putInt("outOfCompany_times_" + userId, 0).commit();
    }

    /**
     * Stored under a fixed key without userId and written with apply, which returns before the
     * write reaches disk, unlike the commit calls elsewhere.
     */
    public void setIsAttendanceAdmin(boolean isAttendanceAdmin) {
        AccountManager.getInstance().getPreferences().edit().putBoolean("isAttendanceAdmin", isAttendanceAdmin).apply();
    }

    public boolean isAttendanceAdmin() {
        return AccountManager.getInstance().getPreferences().getBoolean("isAttendanceAdmin", false);
    }

    /**
     * Also stored under a fixed key without userId and written asynchronously with apply; an empty
     * string is returned when absent.
     */
    public void setBelong_dept_id(String  belong_dept_id ) {
        AccountManager.getInstance().getPreferences().edit().putString("belong_dept_id", belong_dept_id).apply();
    }

    public String getBelong_dept_id() {
        return AccountManager.getInstance().getPreferences().getString("belong_dept_id", "");
    }

    /**
     * Updates the in-memory copy and the per-user stored value together, so either source later
     * gives the same name.
     */
    public void setCustomer_manager_name(String customer_manager_name) {
        this.customer_manager_name = customer_manager_name;
        SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
        mEdit.putString("customer_manager_name_"+userId, customer_manager_name).commit();
    }

    /**
     * Returns the in-memory value when non-empty; otherwise it returns the per-user stored one,
     * and an empty string when neither is set.
     */
    public String getCustomer_manager_name() {
        if(!TextUtils.isEmpty(this.customer_manager_name)){
            return this.customer_manager_name;
        }else {
            return AccountManager.getInstance().getPreferences().getString("customer_manager_name_" + userId, "");
        }


    }

    public void setCustomer_manager_phone(String customer_manager_phone) {
        this.customer_manager_phone = customer_manager_phone;
        SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
        mEdit.putString("customer_manager_phone_" + userId, customer_manager_phone).commit();
    }

    /**
     * Same lookup order as the manager name: the in-memory phone first, then the value stored for
     * this userId.
     */
    public String getCustomer_manager_phone() {
        if(!TextUtils.isEmpty(this.customer_manager_phone)){
            return this.customer_manager_phone;
        }else {
            return AccountManager.getInstance().getPreferences().getString("customer_manager_phone_" + userId, "");
        }
    }

    /**
     * Answers from the per-user preference only and defaults to false.
     */
    public boolean isAdmin() {
        return  AccountManager.getInstance().getPreferences().getBoolean("isadmin_" + userId, false);
    }

    public void setIsAdmin(boolean admin) {
        this.isAdmin = admin;
        SharedPreferences.Editor mEdit = AccountManager.getInstance().getPreferences().edit();
        mEdit.putBoolean("isadmin_" + userId , admin).commit();
    }

    public void setHasDeptInfo(boolean haveDeptInfo) {
        AccountManager.getInstance().getPreferences().edit().putBoolean("hasDeptInfo_" + userId, haveDeptInfo).commit();
    }

    /**
     * Defaults to true when nothing is stored, unlike the other boolean flags here.
     */
    public boolean getHasDeptInfo() {
        return AccountManager.getInstance().getPreferences().getBoolean("hasDeptInfo_" + userId, true);
    }

    /**
     * The key has no separator, so user id 42 maps to action_type42. The getter returns -1 when
     * absent.
     */
    public void setAction_type(int action_type) {
        AccountManager.getInstance().getPreferences().edit().putInt("action_type"+userId, action_type).commit();
    }

    public int getAction_type() {
        return AccountManager.getInstance().getPreferences().getInt("action_type"+userId, -1);
    }



}
