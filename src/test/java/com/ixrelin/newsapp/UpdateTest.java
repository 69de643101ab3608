package com.ixrelin.newsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		View tab = personalTab(startApp());
		click(tab, R.id.personal_rltL_update);
		waitFor("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("版本名称：1.1"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/newsapp-1.1.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void sameVersionIsUpToDateAndAFailingServerIsReported() {
		NewsServer.store.getAsJsonObject("version").addProperty("version", 1);
		View tab = personalTab(startApp());
		click(tab, R.id.personal_rltL_update);
		waitForToast("当前已经是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		NewsServer.broken = true;
		click(tab, R.id.personal_rltL_update);
		waitForToast("网络连接失败，请重试");
	}
}
