package com.dalvetec.painterfull;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class FDebugTest {
	@Test public void t() throws Exception {
		Robolectric.setupContentProvider(GalleryTest.MediaScanner.class, MediaStore.AUTHORITY);
		Bundle in = new Bundle(); in.putParcelable("android.intent.extra.STREAM", Uri.parse("file:///x"));
		System.out.println("CALL1 " + RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.AUTHORITY, "scan_file", null, in));
		System.out.println("CALL2 " + RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://media"), "scan_file", null, in));
	}
}
