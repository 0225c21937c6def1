package com.valmetec.footprint.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码页。zxing's CaptureActivity hands the scanned text back to MainActivity as "SCAN_RESULT".
 */
public class AiCaptureActivity extends CaptureActivity {
}
