/*
 * Holds one lazily created FFmpegMediaMetadataRetriever shared through static state; release frees
 * it and clears the field so the next sharedInstant call builds a fresh one.
 */
package com.bridalio.utils;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FFmpegMediaMetadataRetrieverUtils {
    private static FFmpegMediaMetadataRetriever mmr = null;

    public static void release() {
        if (mmr != null) {
            mmr.release();
            mmr = null;
        }
    }

    public static FFmpegMediaMetadataRetriever sharedInstant() {
        if (mmr == null) {
            mmr = new FFmpegMediaMetadataRetriever();
        }
        return mmr;
    }
}
