/*
 * Drives a recorder through start, stop and isRecording; getFileSuffix and setOutputPath describe
 * its output file.
 */
package com.minobex.android.recorder;

/**
 * <p>Audio recorder interface.
 */
public interface Recorder {

    public boolean start();
    public boolean stop();
    public boolean isRecording();

    public String getFileSuffix();
    public void setOutputPath(String path);
}
