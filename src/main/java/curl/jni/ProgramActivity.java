/*
 * Activity that shows the about_us layout and, for a long duration, toasts the root path returned
 * by the native FileOperate.getRootPath call.
 */
package curl.jni;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.torrerio.android.cpmp.R;
import com.torrerio.jni.file_mgr.FileOperate;

public class ProgramActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("abc");
		setContentView(R.layout.about_us);
		Toast.makeText(this, FileOperate.getRootPath(), Toast.LENGTH_LONG)
				.show();
	}

}
