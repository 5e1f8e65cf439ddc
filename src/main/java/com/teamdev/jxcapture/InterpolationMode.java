package com.teamdev.jxcapture;

/**
 * Image interpolation modes. The order matches the GDI+ InterpolationMode values, which are
 * passed on as ordinals.
 */
public enum InterpolationMode {
    Default, LowQuality, HighQuality, Bilinear, Bicubic, NearestNeighbor, HighQualityBilinear, HighQualityBicubic
}
