package com.pelsavel.demo.Update;

/**
 * An available app update; MainActivity only declares a field of this type.
 */
public class UpdateInfo {
}
