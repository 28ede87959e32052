package com.evrerel.qidian.workmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.entity.MomentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 12 (pictures): a moment as the server sends it keeps its user and pictures up to the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class MomentBeanTest {

    @Test
    public void serverMomentKeepsUserAndPicturesForTheViewer() {
        String json = "{\"moment_id\":\"7\",\"content\":\"hi\",\"liked\":\"0\",\"img\":"
                + "\"[{\\\"small_link\\\":\\\"http://h/s1\\\",\\\"real_link\\\":\\\"http://h/r1\\\"},"
                + "{\\\"small_link\\\":\\\"http://h/s2\\\",\\\"real_link\\\":\\\"http://h/r2\\\"}]\","
                + "\"userinfo\":{\"id\":\"10001_1001\",\"uid\":\"10001\",\"name\":\"张伟\",\"phone\":\"13800000001\","
                + "\"orgname\":[\"星河科技\"]}}";
        MomentBean m = JSON.parseObject(json, MomentBean.class);
        assertEquals("10001", m.getUserinfo().getUid());
        assertEquals("10001_1001", m.getUserinfo().getId());
        assertTrue(m.getUserinfo().getOrgname() instanceof ArrayList);
        assertEquals(2, m.getImageUrls().size());

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("pic_path", (ArrayList<ImageBean>) m.getImageUrls());
        ArrayList<ImageBean> back = intent.getParcelableArrayListExtra("pic_path");
        assertEquals("http://h/r2", back.get(1).getReal_link());
        assertEquals("http://h/s1", back.get(0).getSmall_link());
    }
}
