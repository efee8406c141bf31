/*
 * Stroke categories, picked by Stroke.setColor from the stroke's color.
 */
package com.minobex.document.ink;

public enum StrokeType { DEFAULT, AUDIO, ANNOTATE }
