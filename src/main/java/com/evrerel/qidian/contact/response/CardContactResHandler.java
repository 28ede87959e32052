/*
 * Turns HTTP responses for business-card contact requests into CardContactEvent posts on the
 * default EventBus. The text callbacks from the HTTP library first filter on status code and body,
 * then dispatch on the event type held in eventType. A full-list response is parsed, cached in
 * preferences and written to the local contact table. Each outcome ends in one of two overloads,
 * which post an event of the same type with status 0 for success or 1 for failure.
 */
package com.evrerel.qidian.contact.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.CardContactEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.bean.CardContactBean;
import com.evrerel.qidian.contact.bean.CardDataBean;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CardContactResHandler extends TextHttpResponseHandler {
    public static final String TAG = "CardContactResHandler";
    /**
     * Must be a CardContactEvent, set through the second constructor, because every callback casts
     * it and reads getEvent().
     */
    public IEventType eventType;

    /**
     * Leaves eventType null, so a handler built this way cannot dispatch any response.
     */
    public CardContactResHandler(String encoding) {
        super(encoding);
    }

    public CardContactResHandler(IEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Posts the request's own event type with a null payload and status 0. The result argument
     * does not affect what is posted. GET_ONE posts nothing, so its listeners receive no event.
     */
    public void onSuccess(HttpEqClient.RequsetResult result) {
        CardContactEvent event = (CardContactEvent) eventType;

        if (event.getEvent() == CardContactEvent.EventType.GET_ONE) {

        } else if (event.getEvent() == CardContactEvent.EventType.DELETE_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.DELETE_ONE, null, 0));
        } else if (event.getEvent() == CardContactEvent.EventType.MODIFY_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.MODIFY_ONE, null, 0));
        } else if (event.getEvent() == CardContactEvent.EventType.CONFIRM_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.CONFIRM_ONE, null, 0));
        } else if (event.getEvent() == CardContactEvent.EventType.GET_ALL) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.GET_ALL, null, 0));
        }
    }

    /**
     * Mirrors the success overload but posts status 1, so listeners tell outcomes apart only by
     * that number, not by the RequsetResult reason.
     */
    public void onFailure(HttpEqClient.RequsetResult result) {
        CardContactEvent event = (CardContactEvent) eventType;

        if (event.getEvent() == CardContactEvent.EventType.GET_ONE) {
        } else if (event.getEvent() == CardContactEvent.EventType.DELETE_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.DELETE_ONE, null, 1));
        } else if (event.getEvent() == CardContactEvent.EventType.MODIFY_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.MODIFY_ONE, null, 1));
        } else if (event.getEvent() == CardContactEvent.EventType.CONFIRM_ONE) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.CONFIRM_ONE, null, 1));
        } else if (event.getEvent() == CardContactEvent.EventType.GET_ALL) {
            EventBus.getDefault().post(new CardContactEvent(CardContactEvent.EventType.GET_ALL, null, 1));
        }

    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseBodyAsString, Throwable error) {
        // A 304 reaches the failure callback but means the server had nothing new, so it is
        // reported as success. Any other status, for example 500, posts status 1 and logs the code
        // and body.
        if (statusCode != 304) {
            onFailure(HttpEqClient.RequsetResult.FAILED);
            MyLogger.getLogger(TAG).i("Contact incremental requests failed." + statusCode + "-" + responseBodyAsString);
        } else {
            onSuccess(HttpEqClient.RequsetResult.SUCCESS);
        }
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
        MyLogger.getLogger(TAG).i("Contact incremental requests success." + statusCode + responseString);
        // Only a 200 with a non-empty body is processed. A 204 or a 200 with an empty string goes
        // to the failure overload instead.
        if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
            CardContactEvent event = (CardContactEvent) eventType;

            if (event.getEvent() == CardContactEvent.EventType.GET_ALL) {
                processGetAll(headers, responseString);
            } else if (event.getEvent() == CardContactEvent.EventType.GET_ONE) {
                processGetOne(headers, responseString);
            } else if (event.getEvent() == CardContactEvent.EventType.DELETE_ONE) {
                processDeleteOne(headers, responseString);
            } else if (event.getEvent() == CardContactEvent.EventType.MODIFY_ONE) {
                processModifyOne(headers, responseString);
            } else if (event.getEvent() == CardContactEvent.EventType.CONFIRM_ONE) {
                processConfirmOne(headers, responseString);
            }

        } else {
            MyLogger.getLogger(TAG).i("Contact incremental response failed.");
            onFailure(HttpEqClient.RequsetResult.FAILED);
        }
    }

    /**
     * Does its work inside ThreadPool.runThread, so the success or failure event is posted from
     * that runnable, not from the HTTP callback.
     */
    private void processGetAll(final Header[] headers, final String responseString){
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {

                    CardContactBean datas = JSON.parseObject(responseString, CardContactBean.class);
                    // Stores the re-serialized bean under the preferences key "CardContactBean"
                    // before the null check, so a null parse result is written too.
                    AccountManager.getInstance().getPreferences().edit().putString("CardContactBean", JSON.toJSONString(datas)).commit();
                    if (null == datas) {
                        onFailure(HttpEqClient.RequsetResult.DATA_NULL);
                        return;
                    }
                    List<CardDataBean> list = datas.getBizCard();
                    // A missing or empty bizCard list counts as DATA_NULL and leaves the stored
                    // contacts untouched.
                    if (null == list || list.size() == 0) {
                        onFailure(HttpEqClient.RequsetResult.DATA_NULL);
                    } else {
                        // Copies fields one to one, renaming some: duty becomes job, corpName
                        // becomes company, corpAddress becomes addr and officialSite becomes
                        // website.
                        ArrayList<CardContact> cardList = new ArrayList<CardContact>();
                        for (int i = 0; i < list.size(); i++) {
                            CardDataBean currentContact = list.get(i);

                            CardContact contact = new CardContact();
                            contact.setImg_big(currentContact.getImgBigLink());
                            contact.setImg_small(currentContact.getImgSmallLink());
                            contact.setName(currentContact.getName());
                            contact.setPhone(currentContact.getPhone());
                            contact.setFixed_phone(currentContact.getFixPhone());
                            contact.setDepartment(currentContact.getDepartment());
                            contact.setJob(currentContact.getDuty());
                            contact.setCompany(currentContact.getCorpName());
                            contact.setAddr(currentContact.getCorpAddress());
                            contact.setFax(currentContact.getFax());
                            contact.setMail(currentContact.getEmail());
                            contact.setWebsite(currentContact.getOfficialSite());

                            cardList.add(contact);
                        }
                        // Every entry adds exactly one contact, so this size equals the list size.
                        // With three entries, three contacts are built and this branch is taken.
                        if (cardList.size() > 0) {
                            // Deleting before adding makes the table hold only the new list.
                            // Because the mapping loop finishes first, an exception while mapping
                            // leaves the old rows in place.
                            CardContactDaoHelper.getInstance().deleteAll();
                            CardContactDaoHelper.getInstance().addList(cardList);
                            onSuccess(HttpEqClient.RequsetResult.SUCCESS);
                        } else {
                            onFailure(HttpEqClient.RequsetResult.DATA_NULL);
                        }
                    }


                } catch (Exception e) {
                    // Any parse or database exception ends as UNKNOWN_ERROR, which posts GET_ALL
                    // with status 1.
                    e.printStackTrace();
                    MyLogger.getLogger(TAG).e(e.getMessage());
                    onFailure(HttpEqClient.RequsetResult.UNKNOWN_ERROR);
                }
            }
        });
    }

    private void processGetOne(Header[] headers, String responseString){

    }

    /**
     * The body is not read. Any 200 response with a non-empty body counts as a successful delete;
     * the modify and confirm handlers below follow the same rule.
     */
    private void processDeleteOne(Header[] headers, String responseString){
        onSuccess(HttpEqClient.RequsetResult.SUCCESS);
    }

    private void processModifyOne(Header[] headers, String responseString){
        onSuccess(HttpEqClient.RequsetResult.SUCCESS);
    }

    private void processConfirmOne(Header[] headers, String responseString){
        onSuccess(HttpEqClient.RequsetResult.SUCCESS);
    }
}
