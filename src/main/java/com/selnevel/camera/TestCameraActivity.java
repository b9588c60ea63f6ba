/*
 * Hosts the TestCameraView from the maintest layout and forwards create, resume and pause to it,
 * so the view's camera follows the activity's lifecycle.
 */
package com.selnevel.camera;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the raw camera preview of TestCameraView.
 */
public class TestCameraActivity extends Activity {
	private TestCameraView cameraView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintest);
		cameraView = (TestCameraView) findViewById(R.id.SurfaceViewTest);
		cameraView.onCreate(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraView.onResume();
	}

	@Override
	public void onPause() {
		// The view pauses before the activity does, the reverse of the order in onResume.
		cameraView.onPause();
		super.onPause();
	}
}
