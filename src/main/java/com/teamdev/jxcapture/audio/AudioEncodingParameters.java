/*
 * Audio-typed encoding parameters that add nothing to the inherited base parameters.
 */
package com.teamdev.jxcapture.audio;

import com.teamdev.jxcapture.BaseEncodingParameters;

public class AudioEncodingParameters extends BaseEncodingParameters {
}
