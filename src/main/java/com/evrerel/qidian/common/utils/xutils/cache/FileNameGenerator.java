/*
 * Maps a source URL string to a file name string.
 */
package com.evrerel.qidian.common.utils.xutils.cache;

public interface FileNameGenerator {
    public String generate(String fromUrl);
}
