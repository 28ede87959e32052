/*
 * Tests HttpUtils against a stub server that is started before each test and stopped after it. One
 * test uploads a file with send and then downloads it again through the link in the upload reply.
 * The other test downloads a path the server does not have and expects a failure. Result collects
 * whatever the callbacks deliver, and await pumps the Robolectric main looper until a success or a
 * failure arrives.
 */
package com.evrerel.qidian.common.utils.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.RequestParams;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.utils.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so upload
     * sources and download targets never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Server server;

    @Before
    public void start() throws Exception {
        // Every URL below is built from server.url(), so no test depends on a fixed address or
        // port.
        server = new Server().start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A file sent to the file service comes back through HttpUtils.download into the target path. */
    @Test
    public void sentFileDownloadsIntoTarget() throws Exception {
        byte[] bytes = new byte[50000];
        // Multiplying by 31 and casting to byte makes a pattern that is not constant (i=1 gives
        // 31, i=9 gives 279, which wraps to 23), so a shifted or cut-off copy fails the array
        // comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        File src = tmp.newFile("voice.amr");
        Files.write(src.toPath(), bytes);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", src);
        Result<String> sent = new Result<>();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, server.url() + "pafs/rest/uploadservices/upload", params, sent);
        // The upload reply is JSON, and its original_link field is the URL the download fetches,
        // so the bytes make a round trip through the server's stored copy.
        String link = JSON.parseObject(sent.await().result).getString("original_link");

        // The down directory does not exist yet, so the download must create it before these
        // assertions can pass.
        File target = new File(tmp.getRoot(), "down/voice.amr");
        Result<File> got = new Result<>();
        new HttpUtils().download(link, target.getAbsolutePath(), got);
        assertEquals(target, got.await().result);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        assertTrue(got.started);
        // A last progress value equal to the file size means the final onLoading call reported the
        // whole file.
        assertEquals(bytes.length, got.lastCurrent);
    }

    /** An error status reaches onFailure with the server's body, and no file is made. */
    @Test
    public void missingFileFails() throws Exception {
        File target = new File(tmp.getRoot(), "none.apk");
        Result<File> got = new Result<>();
        new HttpUtils().download(server.url() + "pafs/files/99/none.apk", target.getAbsolutePath(), got);
        got.await();
        assertNotNull(got.error);
        // msg is also used as the assertion message, so a failure prints whatever the server sent.
        assertTrue(got.msg, got.msg.contains("not_found"));
        assertFalse(target.exists());
    }

    /**
     * Records every callback in plain fields, and done marks that onSuccess or onFailure has run.
     */
    static class Result<T> extends RequestCallBack<T> {
        /**
         * Only onSuccess fills this, so after a failure await returns null and the caller must not
         * read result.
         */
        final AtomicReference<ResponseInfo<T>> info = new AtomicReference<>();
        HttpException error;
        String msg;
        boolean started;
        long lastCurrent;
        boolean done;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            lastCurrent = current;
        }

        @Override
        public void onSuccess(ResponseInfo<T> responseInfo) {
            info.set(responseInfo);
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            this.error = error;
            this.msg = msg;
            done = true;
        }

        /**
         * Polls every 10 ms and idles the main looper on each round so that callbacks posted there
         * get to run; after 10000 ms without a success or failure it fails with "no callback".
         */
        ResponseInfo<T> await() throws InterruptedException {
            long t0 = System.currentTimeMillis();
            while (!done && System.currentTimeMillis() - t0 < 10000) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no callback", done);
            return info.get();
        }
    }
}
