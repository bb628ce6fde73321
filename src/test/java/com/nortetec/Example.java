/*
 * Drives the library from system properties in three independent steps: an http post whose answer
 * is printed, rules parsed from a string into a play info and evaluated by ControlRuleUtil, and
 * audio frames pushed through AudioHandler until their PCM reaches a Robolectric AudioTrack and is
 * printed.
 */
package com.nortetec;

import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.bean.AndroidRuleBean;
import com.nortetec.commonplaysdk.SWHttp;
import com.nortetec.play.AudioHandler;
import com.nortetec.play.ControlRuleUtil;
import com.nortetec.play.DataSource;
import com.nortetec.play.Format;

import android.media.MediaFormat;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * What an app does with the library: mvn -q test -Dtest=Example with -Durl/-Dbody, -Drules/-Dmode/-Dcontrols/-Dcodec
 * and -Dframes, each part running only when its properties are given.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        String url = System.getProperty("url");
        if (url != null) {
            // join waits for the request thread, so the answer is printed before the test method
            // moves on.
            SWHttp.saasConnectRequest(url, System.getProperty("body"), 5000,
                    (code, content) -> System.out.println("response " + code + ": " + content)).join();
        }

        String rules = System.getProperty("rules");
        if (rules != null) {
            SWPlayInfo info = new SWPlayInfo();
            info.androidRuleBean = new AndroidRuleBean();
            // rules takes the form name=value pairs joined by semicolons; the split limit of 2
            // keeps any later = inside the value, and a pair with no = throws at rule[1].
            for (String pair : rules.split(";")) {
                String[] rule = pair.split("=", 2);
                info.androidRuleBean.getRuleMap().put(rule[0], rule[1]);
            }
            info.setWebrtcMode(System.getProperty("mode"));
            for (String mode : System.getProperty("controls", "").split(",")) {
                info.setControlInfo(mode, "control info of " + mode);
            }
            // Java evaluates the concatenation left to right, so parseControlModeRule fills the
            // stream mode list before getStreamModeList reads it on the same line.
            System.out.println("parseControlModeRule: " + ControlRuleUtil.parseControlModeRule(info)
                    + ", stream modes " + Arrays.toString(info.getStreamModeList()));
            System.out.println("getNextControlMode: " + ControlRuleUtil.getNextControlMode(info));
            System.out.println("isSupportSwitchEncodeMode: " + ControlRuleUtil.isSupportSwitchEncodeMode(info));
            // codec defaults to 1; a value that is not a number throws NumberFormatException.
            System.out.println("parseEncodeModeRule: "
                    + ControlRuleUtil.parseEncodeModeRule(info, Integer.parseInt(System.getProperty("codec", "1"))));
            System.out.println("parseControlVersionRule: " + ControlRuleUtil.parseControlVersionRule(info));
            System.out.println("parseEvaDataRule: " + ControlRuleUtil.parseEvaDataRule(info));
        }

        String frames = System.getProperty("frames");
        if (frames != null) {
            // The host's part: what reaches the AudioTrack.
            ShadowAudioTrack.addAudioDataListener(
                    (track, pcm, format) -> System.out.println("pcm " + pcm.length + " bytes: " + new String(pcm)));
            // AAC, 2 channels, 48000 Hz, and an empty codec initialization list.
            DataSource source = new DataSource(
                    new Format(MediaFormat.MIMETYPE_AUDIO_AAC, 2, 48000, Collections.emptyList()));
            AudioHandler handler = new AudioHandler();
            handler.start(source);
            // frames takes the form comma-separated text; the bytes of each piece are queued as
            // one frame.
            for (String frame : frames.split(",")) {
                source.pushAudioFrame(frame.getBytes());
            }
            // Decoding runs on the handler's own thread; the 500 ms pause gives it time to play
            // the frames before release.
            Thread.sleep(500);
            handler.release();
        }
    }
}
