/*
 * Turns a CameraInfo fetched from the server into the PlayInfo the player works with, merging
 * camera fields with session values read from InfoCache. It also parses the camera's
 * comma-separated recording positions and GUIDs into the query position, the query GUID and a
 * position-to-GUID table. splitCsv is the shared list parser, and containsIndex checks a single
 * position against such a list.
 */
package com.hikvision.petrel.video.data.impl;

import android.text.TextUtils;
import android.util.SparseArray;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.playlib.model.PlayInfo;
import com.hikvision.petrel.video.data.bean.CameraInfo;

public class CameraConverter {

    /**
     * Returns null for a null camera. Otherwise the session id, user authority and net zone are
     * read from InfoCache at call time, so the PlayInfo reflects whatever session is current when
     * it is built.
     */
    public static PlayInfo convert(CameraInfo camera) {
        if (null == camera) {
            return null;
        }
        PlayInfo playInfo = new PlayInfo();
        // 通道名称
        playInfo.setCameraName(camera.getName());
        // 通道ID
        playInfo.setCameraId(camera.getSysCode());
        // 所属设备网域ID
        playInfo.setDeviceNetId(camera.getDeviceNetId());
        // 所属设备ID
        playInfo.setDeviceId(camera.getDeviceId());
        // 设备级联标识
        playInfo.setCascadeFlag(camera.getCascadeFlag());
        // Only cascade flag 1 copies gbSysCode; for any other flag value it stays unset on the
        // PlayInfo.
        if (1 == camera.getCascadeFlag()) {
            // 下级cmu注册ID
            playInfo.setGbSysCode(camera.getGbSysCode());
        }
        // sessionId
        playInfo.setSessionId(InfoCache.getIns().getSessionId());
        // 用户权限
        playInfo.setUserAuthority(InfoCache.getIns().getUserAuthority());
        // 通道所在网域
        playInfo.setNetZoneId(InfoCache.getIns().getZoneNetId());
        // recordPos and guid are comma lists paired by position. For example, recordPos "3,5" with
        // guid "g1,g2" gives {3:"g1", 5:"g2"}, query position 3 and query GUID "g1". Every
        // recordPos entry must be an integer; a GUID without a position is left out.
        String[] guids = splitCsv(camera.getGuid());
        String[] indexes = splitCsv(camera.getRecordPos());
        // With no positions, the query position, GUID table and query GUID are all left unset,
        // even when GUIDs exist.
        if (null != indexes) {
            // 查询录像段索引
            int firstIndex = Integer.valueOf(indexes[0]);
            playInfo.setQueryRecordPos(firstIndex);
            if (null != guids) {
                // 录像段段索引与GUID对应表
                SparseArray<String> guidArray = new SparseArray<>();
                // Pairs entries only up to the shorter list's length. A repeated position keeps
                // the later GUID: positions "3,3" with "g1,g2" map 3 to "g2", and that becomes the
                // query GUID.
                for (int i = 0; i < guids.length && i < indexes.length; i++) {
                    guidArray.put(Integer.valueOf(indexes[i]), guids[i]);
                }
                playInfo.setGuidArray(guidArray);
                if (guidArray.size() > 0) {
                    // 查询录像段GUID
                    playInfo.setQueryGuid(guidArray.get(firstIndex));
                }
            }
        }
        return playInfo;

    }

    /**
     * Matches whole entries by exact text, so "1,3,5" contains 3, but an entry "03" or " 3" does
     * not match 3. Null or empty positions give false.
     */
    public static boolean containsIndex(String positions, int i) {
        if (!TextUtils.isEmpty(positions)) {
            String[] posArray = positions.split(",");
            for (String pos : posArray) {
                if (pos.equals(i + "")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty input yields null rather than an empty array, and callers test for that null.
     * String.split drops trailing empty entries, so "3,5," gives ["3","5"].
     */
    public static String[] splitCsv(String csv) {
        return TextUtils.isEmpty(csv) ? null : csv.split(",");
    }
}
