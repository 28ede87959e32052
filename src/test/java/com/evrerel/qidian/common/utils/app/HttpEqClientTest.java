/*
 * Starts a local stub server and points HttpEqClient at it through init. Both the avatar URL and
 * an UploadFileAsync image upload must target that server. The upload's original_link is then
 * downloaded and compared byte for byte with the file that was sent.
 */
package com.evrerel.qidian.common.utils.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpEqClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** After init() the avatar URL and UploadFileAsync's upload go to the configured server, and the link serves the file. */
    @Test
    public void uploadFollowsConfiguredServer() throws Exception {
        Server server = new Server().start(0);
        try {
            HttpEqClient.init(server.url(), "device-1");
            // The URL must start with the server address joined directly to
            // "neas_sc/v1/users/u1/avatar", so server.url() is expected to end with a slash.
            assertTrue(HttpEqClient.getUserHeadUrl("u1", 7).startsWith(server.url() + "neas_sc/v1/users/u1/avatar"));
            byte[] bytes = "a picture".getBytes("UTF-8");
            File file = tmp.newFile("photo.jpg");
            Files.write(file.toPath(), bytes);
            UploadFileAsync.ResponseHandler r = UploadFileAsync.post(UploadFileAsync.IMAGE_UPLOAD, file, null);
            // The response body is the failure message, so a refused upload shows why it was
            // refused.
            assertEquals(r.responseString, 200, r.statusCode);
            String link = JSON.parseObject(r.responseString).getString("original_link");
            // The returned link must point back to the stub server, so the file is fetched from
            // there too.
            assertTrue(link, link.startsWith(server.url()));
            try (InputStream in = new URL(link).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        } finally {
            // Stopping the server in finally frees it even when an assertion above fails.
            server.stop();
        }
    }
}
