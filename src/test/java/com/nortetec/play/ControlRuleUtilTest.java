/*
 * Pins down how ControlRuleUtil reads the rule map of SWPlayInfo. Connection modes become a stream
 * mode list and a next mode, encode rules become a switch flag and a codec value, and the version
 * and eva-data rules become numbers. Helpers build a play info with a single rule, and can also
 * set the current mode and control infos and parse the connection rule.
 */
package com.nortetec.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.bean.AndroidRuleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlRuleUtilTest {

    /**
     * Holds exactly one rule, with no webrtc mode and no control info set.
     */
    private static SWPlayInfo info(String rule, String value) {
        SWPlayInfo info = new SWPlayInfo();
        info.androidRuleBean = new AndroidRuleBean();
        info.androidRuleBean.getRuleMap().put(rule, value);
        return info;
    }

    private static SWPlayInfo modes(String connectionMode, String webrtcMode, String... validControls) {
        SWPlayInfo info = info("android_connection_mode", connectionMode);
        info.setWebrtcMode(webrtcMode);
        for (String mode : validControls) {
            info.setControlInfo(mode, "control-" + mode);
        }
        // Parsing here fills the stream mode list that callers then read.
        ControlRuleUtil.parseControlModeRule(info);
        return info;
    }

    @Test
    public void connectionRuleGivesModeListAndNextMode() {
        SWPlayInfo info = info("android_connection_mode", "webrtc-p2p,control");
        info.setWebrtcMode("p2p");
        info.setControlInfo("tcp", "tcp-info");

        // webrtc-p2p,control maps to stream modes 1 and 4; with current mode p2p and valid tcp
        // control info, the next mode is 1.
        assertEquals(1, ControlRuleUtil.parseControlModeRule(info));
        assertArrayEquals(new String[]{"1", "4"}, info.getStreamModeList());
        assertEquals(1, ControlRuleUtil.getNextControlMode(info));
    }

    @Test
    public void modeListSkipsUnknownTokensAndFallbackNeedsAValidNextMode() {
        // udp is not a known token and is dropped, so tcp-p2p and quic-p2p give 2 and 5.
        assertArrayEquals(new String[]{"2", "5"}, modes("tcp-p2p,udp,quic-p2p", "tcpP2P").getStreamModeList());
        SWPlayInfo unknownOnly = info("android_connection_mode", "udp");
        unknownOnly.setStreamModeList(new String[]{"6"});
        // When no token is known the method returns -1 and leaves the earlier list untouched.
        assertEquals(-1, ControlRuleUtil.parseControlModeRule(unknownOnly));
        assertArrayEquals(new String[]{"6"}, unknownOnly.getStreamModeList());

        // Each case differs from the passing case above: the current mode is tcp; no control info
        // is set; the list has one entry and only p2p control info is set; the current mode is the
        // unknown udp.
        assertEquals(-1, ControlRuleUtil.getNextControlMode(modes("webrtc-p2p,control", "tcp", "tcp", "p2p")));
        assertEquals(-1, ControlRuleUtil.getNextControlMode(modes("webrtc-p2p,control", "p2p")));
        assertEquals(-1, ControlRuleUtil.getNextControlMode(modes("webrtc-p2p", "p2p", "p2p")));
        assertEquals(-1, ControlRuleUtil.getNextControlMode(modes("webrtc-p2p,control", "udp", "tcp")));
    }

    @Test
    public void encodeRuleDecidesSwitchAndCodec() {
        // A lone h265 disables switching, a list with another codec enables it, and a missing rule
        // also allows it.
        assertFalse(ControlRuleUtil.isSupportSwitchEncodeMode(info("android_encode_mode", "h265")));
        assertTrue(ControlRuleUtil.isSupportSwitchEncodeMode(info("android_encode_mode", "h265,x264")));
        assertTrue(ControlRuleUtil.isSupportSwitchEncodeMode(info("other", "h265")));

        // hw264 with argument 1 gives 2, x264 with 10 gives 1, and x264 with 3 gives -1.
        assertEquals(2, ControlRuleUtil.parseEncodeModeRule(info("android_encode_mode", "hw264"), 1));
        assertEquals(1, ControlRuleUtil.parseEncodeModeRule(info("android_encode_mode", "x264"), 10));
        assertEquals(-1, ControlRuleUtil.parseEncodeModeRule(info("android_encode_mode", "x264"), 3));
    }

    @Test
    public void versionAndEvaRulesMatchOnlyTheirValues() {
        // 2.36.0 yields 20108, while 2.35.0 yields 0.
        assertEquals(20108, ControlRuleUtil.parseControlVersionRule(info("android_sdkversion_limit", "2.36.0")));
        assertEquals(0, ControlRuleUtil.parseControlVersionRule(info("android_sdkversion_limit", "2.35.0")));

        assertEquals(1, ControlRuleUtil.parseEvaDataRule(info("android_enable_evadata", "1")));
        assertEquals(0, ControlRuleUtil.parseEvaDataRule(info("android_enable_evadata", "0")));
        // Values are matched exactly, so a leading space gives -1 rather than 1.
        assertEquals(-1, ControlRuleUtil.parseEvaDataRule(info("android_enable_evadata", " 1")));
    }

    @Test
    public void missingPlayInfoOrRuleGivesDefaults() {
        // A null play info and one without a rule bean get the same defaults: -1 from the parsers,
        // true from the switch check and 0 from the version rule.
        for (SWPlayInfo info : new SWPlayInfo[]{null, new SWPlayInfo()}) {
            assertEquals(-1, ControlRuleUtil.parseControlModeRule(info));
            assertEquals(-1, ControlRuleUtil.getNextControlMode(info));
            assertTrue(ControlRuleUtil.isSupportSwitchEncodeMode(info));
            assertEquals(-1, ControlRuleUtil.parseEncodeModeRule(info, 1));
            assertEquals(0, ControlRuleUtil.parseControlVersionRule(info));
            assertEquals(-1, ControlRuleUtil.parseEvaDataRule(info));
        }
    }
}
