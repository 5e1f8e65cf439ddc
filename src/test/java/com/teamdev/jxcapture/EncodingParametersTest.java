/*
 * Checks that EncodingParameters' copy constructor takes every setting and that toString reports
 * the defaults.
 */
package com.teamdev.jxcapture;

import com.teamdev.jxcapture.video.Framerate;
import org.junit.Test;

import java.awt.Dimension;
import java.io.File;

import static org.junit.Assert.*;

public class EncodingParametersTest {

    @Test
    public void copyTakesEverySetting() {
        final EncodingParameters source = new EncodingParameters(new File("out.mp4"));
        source.setCodec(new Codec(Integer.valueOf(7), "Seven"));
        source.setBitrate(800000);
        source.setBitrateMode(BaseEncodingParameters.BitrateMode.Constant);
        source.setSize(new Dimension(64, 48));
        source.setFramerate(25);
        source.setInterpolationMode(InterpolationMode.Bicubic);
        source.setCompressionQuality(new CompressionQuality(40));
        source.setKeyFrameInterval(12);

        final EncodingParameters copy = new EncodingParameters(source);

        // toString lists every setting, so equal strings show that the copy took each one; the
        // output file is checked on its own.
        assertEquals(source.toString(), copy.toString());
        assertEquals(new File("out.mp4"), copy.getOutputFile());
    }

    @Test
    public void debugInfoListsTheDefaults() {
        // Defaults: no codec, bitrate 0, Variable mode, a frame rate of 10 in Framerate's own
        // format, no size, Default interpolation, quality 100% and key frame interval 3.
        assertEquals("EncodingParameters[Codec=null,Bitrate=0,BitrateMode=Variable,Frame rate=" + new Framerate(10)
                + ",Size=null,InterpolationMode=Default,CompressionQuality=100%,KeyFrameInterval=3,null]",
                new EncodingParameters().toString());
    }
}
