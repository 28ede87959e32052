/*
 * Runs background HTTP requests as an AsyncTask. A subclass builds mHttpRequest in doInBackground
 * and then calls execute, which checks connectivity, sends the request through the shared client
 * and returns the text that the subclass's onHandleResponse produces for a 200. A 401 gets one
 * answer from handle401Unauthorized: it stores any session cookie, signs the server's nonce with
 * stored account data and resends the same request with auth headers. No exception leaves execute;
 * a failure leaves null as the result and a small local code in mResponseCode in place of an HTTP
 * status.
 */
package com.evrerel.qidian.workmoments.http;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.AsyncTask;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.littlec.sdk.utils.DESEncrypt;
import com.littlec.sdk.utils.HotPotHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public abstract class HttpBaseTask extends AsyncTask<String, Integer[], String>
{

    /**
     * Holds either the last HTTP status or one of the local failure codes set in execute; it is -1
     * until a request has run.
     */
    protected int mResponseCode = -1;

    /**
     * Only addNameValuePair here writes to this list, and this class never reads it; HttpPostTask
     * keeps its own list under the same name.
     */
    private ArrayList<BasicNameValuePair> mNameValueArray = new ArrayList<BasicNameValuePair>();

    protected HttpClient mHttpClient;

    protected String mSessionCookie;

    protected HttpUriRequest mHttpRequest;

    protected HttpResponse mHttpResponse;

    protected String mTaskName;

    protected static final MyLogger logger = MyLogger.getLogger("HttpBaseTask");

    /**
     * Set by execute to a GET or POST tag, used only in the log line.
     */
    private String LOG_HTTP_METHOD = null;

    public void setTaskName(String taskName)
    {
        mTaskName = taskName;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public void addNameValuePair(String name, String value)
    {
        mNameValueArray.add(new BasicNameValuePair(name, value));
    }

    /**
     * Called at the start of each execute, so mHttpClient is whatever
     * HotPotHttpClient.getHttpClient returns at that moment.
     */
    protected void initHttpClient()
    {
        mHttpClient = HotPotHttpClient.getHttpClient();
    }

    /**
     * Precondition: mHttpRequest must already be built. The flag only changes the log tag, because
     * the request object itself decides between GET and POST. The result is null for anything but
     * a handled 200.
     */
    protected String execute(boolean isGetMethod)
    {
        String requestResult = null;

        // With no network the request is never sent, and the task reports local code 7 with a null
        // result.
        if (!NetworkUtil.isNetworkAvailable(RCSApp.getInstance()))
        {
            mResponseCode = 7;
            return null;
        }

        initHttpClient();
        LOG_HTTP_METHOD = isGetMethod ? "<GET>" : "<POST>";
        try
        {
            mHttpResponse = mHttpClient.execute(mHttpRequest);
            mResponseCode = mHttpResponse.getStatusLine().getStatusCode();

            logger.d("HttpTask" + LOG_HTTP_METHOD + ": " + mTaskName + " get respond code: " + mResponseCode);

            // Only a 200 body is read. For a 401 the retry path decides the result, and any other
            // status just drains the entity and leaves the result null.
            if (mResponseCode == HttpStatus.SC_OK)
            {
                HttpEntity rspe = mHttpResponse.getEntity();
                requestResult = onHandleResponse(rspe);
            }
            else if (mResponseCode == HttpStatus.SC_UNAUTHORIZED) // 401
            {
                requestResult = handle401Unauthorized();
            }
            else if (mHttpResponse.getEntity() != null)
            {
                mHttpResponse.getEntity().consumeContent();
            }
        }
        catch (ClientProtocolException e)
        {
            MyLogger.getLogger("all").e("", e);
            // Each exception maps to a local code: protocol errors and anything unexpected give 1,
            // IOException and NullPointerException give 2, a parse error gives 3, a connect
            // timeout gives 4 and a socket timeout gives 5. The two timeouts must be caught before
            // IOException, which they extend, or they would collapse into 2.
            mResponseCode = 1;
        }
        catch (ParseException e)
        {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 3;
        }
        catch (ConnectTimeoutException e)
        {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 4;
        }
        catch (SocketTimeoutException e)
        {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 5;
        }
        catch (IOException e)
        {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 2;
        }
        catch (NullPointerException e)
        {
            // Can be thrown from inside older bundled httpclient versions
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 2;

            logger.d("If you see this log, means your httpclient version is below than 4.1");
        }
        catch (Exception e)
        {
            // should not be here
            mResponseCode = 1;
            MyLogger.getLogger("all").e("", e);
        }
        return requestResult;
    }

    /**
     * Makes at most one signed retry. It returns the body from onHandleResponse if the retry gets
     * a 200, and null in every other case.
     */
    protected String handle401Unauthorized() throws ClientProtocolException,
            IOException
    {
        Header nonceHeader = mHttpResponse.getLastHeader("WWW-Authenticate");

        Header cookieMark = mHttpResponse.getLastHeader("Set-Cookie");
        if (mHttpResponse.getEntity() != null)
        {
            mHttpResponse.getEntity().consumeContent();
        }
        if (cookieMark != null)
        {
            // The cookie is saved to shared preferences under eas_session_cookie; nothing in this
            // class attaches it to a request.
            mSessionCookie = cookieMark.getValue();
            RCSSharedPreferences.putString(
                    "eas_session_cookie",
                    mSessionCookie);
        }

        if (nonceHeader != null)
        {
            String nonce = nonceHeader.getValue();

            logger.d("Verify Task get 401, nonce is :" + nonce);

            String userName = RCSSharedPreferences.getString(
                    "account", "");
            String password = RCSSharedPreferences.getPassword();

            String unSignedS = "";
            String companyId = RCSSharedPreferences.getString(
                    "company_id", "");
            String groupId = RCSSharedPreferences.getString(
                    "group_id", "");
            // The response value is base64(md5(nonce + user + base64(md5(password)))). Newlines
            // are stripped from the joined string before the outer md5, and again from the final
            // base64 text.
            String md5 = NetworkUtil.md5Digest32(password);
            String s = nonce + userName + NetworkUtil.base64Encode(md5.getBytes(HTTP.UTF_8));
            unSignedS = s.replace("\n", "");
            String signedS = NetworkUtil.md5Digest32(unSignedS);
            String res = NetworkUtil.base64Encode(signedS.getBytes(HTTP.UTF_8));
            res = res.replace("\n", "");
            String version = "";
            // version stays empty if the package lookup fails, and becomes the literal text null
            // when the package has no versionName.
            PackageManager pManager = null;
            PackageInfo pinfo = null;
            try
            {
                pManager = RCSApp.getInstance().getPackageManager();
                pinfo = pManager.getPackageInfo(RCSApp.getInstance().getPackageName(), 0);
                if (pinfo != null)
                {
                    if (pinfo.versionName == null)
                    {
                        version = "null";
                    }
                    else
                    {
                        version = pinfo.versionName;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                MyLogger.getLogger("all").e("", e);
            }

            String encryptedUserName = DESEncrypt.encrypt(userName);
            // The username goes into Authorization DES-encrypted. The company id, group id and app
            // version go in their own headers, which are set rather than added, so they replace
            // earlier values.
            mHttpRequest.addHeader("Authorization", "user=\""
                    + encryptedUserName + "\",response=\"" + res
                    + "\",version_type=\"cmcc\"");
            mHttpRequest.setHeader("cid", companyId);
            mHttpRequest.setHeader("gid", groupId);
            mHttpRequest.setHeader("version", version);

            // The same request object is sent again on the same client, and the second status
            // overwrites mResponseCode.
            HttpResponse rspAgain = mHttpClient.execute(mHttpRequest);
            mResponseCode = rspAgain.getStatusLine().getStatusCode();

            if (mResponseCode == HttpStatus.SC_OK)
            {
                HttpEntity rspe = rspAgain.getEntity();
                return onHandleResponse(rspe);

            }
            else if (mResponseCode == HttpStatus.SC_UNAUTHORIZED) // 401
            {
                // 发出广播用以通知界面
                Intent i = new Intent();
                i.setAction("eas.offline_chinamobile");
                RCSApp.getInstance().sendBroadcast(i);
            }
        }
        else
        {
            // With no nonce there is nothing to sign, so no retry happens, and null is returned
            // with mResponseCode still 401.
            logger.w("Recv 401, but without WWW-Anthenticate header");
        }
        return null;
    }

    /**
     * Turns a 200 entity into the task's result string. It runs on the background thread, called
     * from execute or from the retry.
     */
    protected abstract String onHandleResponse(HttpEntity rspEntity);
}
