/*
 * Contract for a recorder: lifecycle calls, amplitude, output path and old-file cleanup.
 */
package com.pelsavel.demo.base_view;

public interface RecordStrategy {
    void start();
    void stop();
    void ready();
    double getAmplitude();
    String getFilePath();
    void deleteOldFile();
}
