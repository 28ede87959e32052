package com.evrerel.qidian.common.utils.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.ColorGenerator;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.view.drawable.TextDrawable;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadImgCreate {
    /**
     * Pending and running group-avatar tasks, keyed by the versioned file key. A key stays here
     * until its task's onPostExecute, so a second request for the same key only hands its view to
     * that task.
     */
    private static Map<String, AvatarGroupBitmap> mAsyncTaskMap = new HashMap<String, AvatarGroupBitmap>();
    /**
     * True from a task's onPreExecute until an onPostExecute finds the map empty; while it is set,
     * new tasks only wait in the map, so at most one group task runs at a time.
     */
    private static boolean mAsyncTaskLoading = false;
    /**
     * Compared with the stored HEAD_IMG_BUILD preference; when the stored value is lower, both
     * loader caches are cleared once and the preference is raised to this value.
     */
    public static final int BUILD = 0;

    /**
     * Draws one group avatar off the UI thread, saves it to the disk cache under fileKey, then
     * shows it in avatarView and starts the next waiting task.
     */
    private static class AvatarGroupBitmap extends AsyncTask<String, Integer, String> {
        private ImageView avatarView;
        private List<ImgInfo> ImgInfoList;
        private String fileKey;

        private AvatarGroupBitmap(ImageView avatarView, String fileKey, List<ImgInfo> ImgInfoList) {
            this.avatarView = avatarView;
            this.fileKey = fileKey;
            this.ImgInfoList = ImgInfoList;
        }

        @Override
        protected void onPreExecute() {
            mAsyncTaskLoading = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // An OutOfMemoryError or IOException stops the work with nothing saved, so
            // onPostExecute finds no file and shows the group placeholder.
            try {
                ArrayList<Bitmap> portraitList = new ArrayList<Bitmap>();
                Bitmap bitmap;
                // Each member cell is 20dp square; three cells with a 2dp gap fill the 42dp canvas
                // built below (20 + 2 + 20 = 42).
                int rectLen = ThemeUtil.dpToPx(RCSApp.getInstance(), 20);
                String name;
                // This mutates the caller's list so there are always three entries. With one
                // member, two blank entries go after it and the member lands on top. With two, one
                // blank goes first and the members take the bottom row. A blank entry has an empty
                // uid and name, so getAvatarBitmapSync draws the default avatar. Lists longer than
                // three stop at the third bitmap.
                if (ImgInfoList.size() == 1) {
                    ImgInfoList.add(new ImgInfo("", "", 0));
                    ImgInfoList.add(new ImgInfo("", "", 0));
                } else if (ImgInfoList.size() == 2) {
                    ImgInfoList.add(0, new ImgInfo("", "", 0));
                }
                for (ImgInfo ImgInfo : ImgInfoList) {
                    if (portraitList.size() == 3) {
                        break;
                    }
                    if (TextUtils.isEmpty(ImgInfo.name)) {
                        ImgInfo.name = "";
                    }
                    // Only the last character of the name is drawn in a letter cell, for example
                    // "Alice" becomes "e".
                    if (ImgInfo.name.length() > 1) {
                        name = ImgInfo.name.substring(ImgInfo.name.length() - 1);
                    } else {
                        name = ImgInfo.name;
                    }
                    // A missing uid or a zero update time skips the download and leaves only the
                    // letter, or the default image when the name is empty too.
                    if (TextUtils.isEmpty(ImgInfo.uid) || ImgInfo.avatarUpdateTime == 0) {
                        bitmap = getAvatarBitmapSync("", name, rectLen, rectLen);
                    } else {
                        bitmap = getAvatarBitmapSync(HttpEqClient.getUserHeadUrl(ImgInfo.uid, ImgInfo
                                .avatarUpdateTime), name, rectLen, rectLen);
                    }
                    portraitList.add(bitmap);
                }

                int rectBigLen = ThemeUtil.dpToPx(RCSApp.getInstance(), 42);
                Bitmap newBitmap = Bitmap.createBitmap(rectBigLen,
                        rectBigLen,
                        Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newBitmap);
                int padding = ThemeUtil.dpToPx(RCSApp.getInstance(), 2);
                // The first avatar sits centred on the top row at x = (42 - 20) / 2 = 11dp. The
                // other two fill the bottom row at x = 0 and x = 22dp, both at y = 22dp.
                cv.drawBitmap(portraitList.get(0), (rectBigLen - rectLen) / 2, 0, null);
                cv.drawBitmap(portraitList.get(1), 0, rectLen + padding, null);
                cv.drawBitmap(portraitList.get(2), rectLen + padding, rectLen + padding, null);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();

                // Stored under the versioned key so that onPostExecute and later
                // getAvatarMultiBitmap calls find the file via getDiskCache().get(fileKey).
                ImageLoader.getInstance().getDiskCache().save(fileKey, newBitmap);
                return null;
            } catch (OutOfMemoryError | IOException ignore) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // Removed before the size check below so this finished task is not chosen and run
            // again.
            mAsyncTaskMap.remove(fileKey);
            File file = ImageLoader.getInstance().getDiskCache().get(fileKey);
            if (file != null && file.exists()) {
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), avatarView,
                        AVATARGROUPOPTIONS);
            } else {
                // An empty uri makes AVATARGROUPOPTIONS show the group placeholder.
                ImageLoader.getInstance().displayImage("", avatarView,
                        AVATARGROUPOPTIONS);
            }
            if (mAsyncTaskMap.size() == 0) {
                mAsyncTaskLoading = false;
            } else {
                // Starts whichever waiting task the HashMap yields first, so waiting tasks run in
                // no fixed order; mAsyncTaskLoading stays true across the hand-off.
                mAsyncTaskMap.values().iterator().next().execute();
            }
        }
    }

    /**
     * The same group placeholder covers loading, empty uri and failure, so passing "" is how
     * callers show it.
     */
    private static final DisplayImageOptions AVATARGROUPOPTIONS = new
            DisplayImageOptions.Builder().showImageOnLoading(R.drawable.public_avatar_s_group)
            .showImageForEmptyUri(R.drawable.public_avatar_s_group)
            .showImageOnFail(R.drawable.public_avatar_s_group)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * One group member: the name gives the letter, while uid and avatarUpdateTime build the
     * download url; an empty uid or a zero time means no download.
     */
    public static class ImgInfo {
        public String name;
        public String uid;
        public long avatarUpdateTime;

        public ImgInfo(String name, String uid, long avatarUpdateTime) {
            this.uid = uid;
            this.name = name;
            this.avatarUpdateTime = avatarUpdateTime;
        }
    }

    /**
     * displayName must be non-null. Only its last two characters are drawn, for example "Zhang
     * Wei" gives "ei", while the colour comes from ColorGenerator using the whole name. The font
     * is width / 1.66 when compressed and width / 3.33 otherwise, so a width of 60 gives 36 or 18.
     * A width of zero or less falls back to 12dp. Only the compressed form fixes the drawable's
     * width and height.
     */
    public static TextDrawable getAvatarTextDrawable(String displayName, int width, int height, boolean needCompress) {
        String headerNumber;
        if (displayName.length() > 2) {
            headerNumber = displayName.substring(displayName.length() - 2);
        } else {
            headerNumber = displayName;
        }

        int fontSize;
        if (needCompress) {
            fontSize = width > 0 ? (int) (width / 1.66) : ThemeUtil.dpToPx(RCSApp.getInstance(), 12);
        } else {
            fontSize = width > 0 ? (int) (width / 3.33) : ThemeUtil.dpToPx(RCSApp.getInstance(), 12);
        }

        int color = ColorGenerator.DEFAULT.getColor(displayName);
        TextDrawable.IBuilder builder = needCompress ? TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(fontSize)
                .height(height)
                .width(width)
                .endConfig() : TextDrawable.builder()
                .beginConfig().textColor(Color.WHITE).fontSize(fontSize).endConfig();
        return builder.buildRound(headerNumber, color);
    }

    /**
     * With a display name, the letter drawable stands in for empty or failed loads; otherwise
     * public_avatar_s does. A layout width of zero or less gives the 12dp font.
     */
    public static void getAvatarBitmap(ImageView avatarImage, String avatar, Long avatarUpdateTime, String displayName) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        Drawable defaultImage;
        if (!TextUtils.isEmpty(displayName)) {
            defaultImage = getAvatarTextDrawable(displayName, avatarImage.getLayoutParams().width, 0, false);
            options.showImageForEmptyUri(defaultImage)
                    .showImageOnFail(defaultImage);
        } else {
            defaultImage = RCSApp.getInstance().getResources().getDrawable(R.drawable.public_avatar_s);
            options.showImageForEmptyUri(R.drawable.public_avatar_s)
                    .showImageOnFail(R.drawable.public_avatar_s);
        }

        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565);

        String uri = "";
        if (!TextUtils.isEmpty(avatar)) {
            // Values starting with "http:" or "drawable:" are used as given. Any other non-empty
            // value is taken as a user id and turned into a url with the update time.
            if (avatar.startsWith("http:") || avatar.startsWith("drawable:")) {
                uri = avatar;
            } else {
                uri = HttpEqClient.getUserHeadUrl(avatar, avatarUpdateTime);
            }
        }
        // With no uri the loader is bypassed and the fallback is set directly.
        if (TextUtils.isEmpty(uri)) {
            avatarImage.setImageDrawable(defaultImage);
        } else {
            ImageLoader.getInstance().displayImage(uri, avatarImage, options.build());
        }
    }

    public static void getCardSmallBitmap(ImageView avatarImage, String avatar, long avatarUpdateTime, String
            displayName) {
        // Runs before each load; once the preference is raised to BUILD, later calls skip the
        // cache clearing.
        int build = RCSApp.getInstance().getPreferences().getInt("HEAD_IMG_BUILD", 0);
        if (build < BUILD) {
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiskCache().clear();
            RCSApp.getInstance().getPreferences().edit().putInt("HEAD_IMG_BUILD", BUILD).commit();
        }

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.drawable.contact_touxiang_small)
                .showImageForEmptyUri(R.drawable.contact_touxiang_small)
                .showImageOnFail(R.drawable.contact_touxiang_small);

        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

        if (TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage("", avatarImage,
                    options.build());
        } else if (avatar.startsWith("http:") || avatar.startsWith("drawable:")) {
            ImageLoader.getInstance().displayImage(avatar, avatarImage,
                    options.build());
        } else {
            // A user id with a zero update time gets an empty uri, which shows
            // contact_touxiang_small instead of a download.
            ImageLoader.getInstance().displayImage(avatarUpdateTime == 0 ? "" :
                            HttpEqClient.getUserHeadUrl(avatar, avatarUpdateTime), avatarImage,
                    options.build());
        }
    }

    public static void getCardLargeBitmap(ImageView avatarImage, String avatar, long avatarUpdateTime, String
            displayName) {
        // The same one-time cache reset as getCardSmallBitmap, sharing the HEAD_IMG_BUILD
        // preference, so whichever runs first does it.
        int build = RCSApp.getInstance().getPreferences().getInt("HEAD_IMG_BUILD", 0);
        if (build < BUILD) {
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiskCache().clear();
            RCSApp.getInstance().getPreferences().edit().putInt("HEAD_IMG_BUILD", BUILD).commit();
        }

        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.drawable.contact_touxiang_large)
                .showImageForEmptyUri(R.drawable.contact_touxiang_large)
                .showImageOnFail(R.drawable.contact_touxiang_large);

        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

        if (TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage("", avatarImage,
                    options.build());
        } else if (avatar.startsWith("http:") || avatar.startsWith("drawable:")) {
            ImageLoader.getInstance().displayImage(avatar, avatarImage,
                    options.build());
        } else {
            // Same uri rules as getCardSmallBitmap, with contact_touxiang_large as the
            // placeholder.
            ImageLoader.getInstance().displayImage(avatarUpdateTime == 0 ? "" :
                            HttpEqClient.getUserHeadUrl(avatar, avatarUpdateTime), avatarImage,
                    options.build());
        }
    }

    public static void getAvatarMultiBitmap(ImageView avatarImage, String fileKey, String ImgInfoChain) {
        int build = RCSApp.getInstance().getPreferences().getInt("HEAD_IMG_BUILD", 0);
        if (build < BUILD) {
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiskCache().clear();
            RCSApp.getInstance().getPreferences().edit().putInt("HEAD_IMG_BUILD", BUILD).commit();
        }

        if (TextUtils.isEmpty(ImgInfoChain)) {
            ImageLoader.getInstance().displayImage("", avatarImage,
                    AVATARGROUPOPTIONS);
        } else {
            // The versioned key is created once per fileKey and then reused, for example "g1"
            // becomes "g1_" plus the current millis. The key changes only after
            // clearAvatarMultiBitmap removes the preference, so a stale combined image under the
            // old key is never looked up again.
            String fileKey2 = RCSApp.getInstance().getPreferences().getString("MultiImage_" + fileKey, null);
            if (fileKey2 == null) {
                fileKey2 = fileKey + "_" + System.currentTimeMillis();
                RCSApp.getInstance().getPreferences().edit().putString("MultiImage_" + fileKey, fileKey2)
                        .commit();
            }

            File file = ImageLoader.getInstance().getDiskCache().get(fileKey2);
            if (file != null && file.exists()) {
                ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), avatarImage,
                        AVATARGROUPOPTIONS);
            } else {
                // Parsing happens only on a cache miss; the placeholder is shown right away while
                // the task builds the image.
                List<ImgInfo> ImgInfoList = MsgUtils.getImgInfoByMembers(ImgInfoChain);

                ImageLoader.getInstance().displayImage("", avatarImage,
                        AVATARGROUPOPTIONS);
                // A duplicate request hands its view to the pending task, so the latest view for a
                // key is updated.
                if (ImgInfoList == null || ImgInfoList.size() == 0) {
                    return;
                }
                AvatarGroupBitmap pendingTask = mAsyncTaskMap.get(fileKey2);
                if (pendingTask != null) {
                    pendingTask.avatarView = avatarImage;
                    return;
                }

                // The task is registered before the running check so that, if another task is
                // active, its onPostExecute finds and starts this one.
                AvatarGroupBitmap avatarGroupBitmap = new AvatarGroupBitmap(avatarImage, fileKey2, ImgInfoList);
                mAsyncTaskMap.put(fileKey2, avatarGroupBitmap);
                if (!mAsyncTaskLoading) {
                    avatarGroupBitmap.execute();
                }
            }
        }
    }

    public static void clearAvatarMultiBitmap(String groupId) {
        String fileKey = RCSApp.getInstance().getPreferences().getString("MultiImage_" + groupId, null);
        if (!TextUtils.isEmpty(fileKey)) {
            File file = ImageLoader.getInstance().getDiskCache().get(fileKey);
            if (file != null && file.exists()) {
                file.delete();
                File file2 = ImageLoader.getInstance().getDiskCache().get("file://" + file.getAbsolutePath());
                if (file2 != null && file2.exists()) {
                    file2.delete();
                }
                ImageLoader.getInstance().getMemoryCache().remove("file://" + file.getAbsolutePath());
                ImageLoader.getInstance().getDiskCache().remove("file://" + file.getAbsolutePath());
            }
            ImageLoader.getInstance().getMemoryCache().remove(fileKey);
            ImageLoader.getInstance().getDiskCache().remove(fileKey);
            RCSApp.getInstance().getPreferences().edit().remove("MultiImage_" + groupId).commit();
        }
    }

    /**
     * Runs on the background thread because loadImageSync blocks. A downloaded photo is
     * centre-cropped to width by height and rounded. When the load returns null or throws, the
     * compressed letter drawable is rendered instead. When both uri and name are empty,
     * public_avatar_s is scaled to size.
     */
    private static Bitmap getAvatarBitmapSync(String uri, String displayName, int width, int height) {
        Bitmap resultBitmap;
        if (!TextUtils.isEmpty(uri) || !TextUtils.isEmpty(displayName)) {
            TextDrawable textDrawable = getAvatarTextDrawable(displayName, width, height, true);
            try {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
                if (bitmap == null) {
                    resultBitmap = BitmapUtil.drawableToBitmap(textDrawable);
                } else {
                    Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                    resultBitmap = BitmapUtil.toRoundBitmap(thumbBitmap);
                }
            } catch (Exception e) {
                resultBitmap = BitmapUtil.drawableToBitmap(textDrawable);
            }
        } else {
            Drawable defaultImage = RCSApp.getInstance().getResources().getDrawable(R.drawable.public_avatar_s);
            Bitmap bitmap = BitmapUtil.drawableToBitmap(defaultImage);
            resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
        return resultBitmap;
    }
}
