package de.priritro.android.renderkit;

/**
 * Image reference passed to RenderKit methods.
 */
final class Image {
}
