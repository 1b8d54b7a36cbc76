/*
 * Tests a case's picture screen, reached through my claims, the upload list and the case's row.
 * Pictures are added from the camera screen and the storage picker, opened and deleted in the
 * viewer, then uploaded to the stub back end. The static PhotoData.paths and PhotoData.loadedCount
 * hold the pictures shared by these screens, and the grid is checked against them. Each sub-screen
 * is launched over the upload screen, which is covered and later uncovered, and the test waits for
 * it to reload. Native graphics gives real pixels to compare and count, and tearDown releases the
 * static camera.
 */
package com.pelderio.smartvideophone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderio.smartvideophone.photo.BitmapCache;
import com.pelderio.smartvideophone.photo.PhotoData;
import com.pelderio.smartvideophone.photo.UI_ImageGrid;
import com.pelderio.smartvideophone.photo.UI_Photo;
import com.pelderio.smartvideophone.photo.UI_TakePhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** R5: a case's pictures from the camera and from storage, viewed, deleted and uploaded to the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// The camera is static. Releasing and nulling it lets the next test open one afresh.
		if (UI_TakePhoto.camera != null) {
			UI_TakePhoto.camera.release();
			UI_TakePhoto.camera = null;
		}
	}

	/** My claims -> image upload -> the case, as the video session saved its number. */
	private static UI_Bill_Upload uploadScreen(String caseNo) throws Exception {
		// The empty bill file and the '#'-separated preference value under the case number give
		// the upload list one row for this case. Row 0 must then start UI_Bill_Upload with the
		// case number as ANJIAN.
		assertTrue(new File(AppUtils.getBillFilePath(caseNo + ".txt")).createNewFile());
		AppUtils.setPrefString(Host.app(), caseNo, "2025-01-01 12:00#东城区#");
		Activity claims = Host.launch(new Intent(Host.app(), UI_User_Bill.class));
		claims.findViewById(R.id.button_yuyue).performClick();
		Intent list = Host.nextStarted();
		assertEquals("2", list.getStringExtra("BILL_TYPE"));
		ListView rows = (ListView) Host.launch(list).findViewById(R.id.listView_infos);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent upload = Host.nextStarted();
		assertEquals(UI_Bill_Upload.class.getName(), upload.getComponent().getClassName());
		assertEquals(caseNo, upload.getStringExtra("ANJIAN"));
		return (UI_Bill_Upload) Host.launch(upload);
	}

	private static GridView grid(UI_Bill_Upload upload) {
		return (GridView) upload.findViewById(R.id.gridview);
	}

	/** The grid shows these pictures, as their thumbnails, then its add tile. */
	private static void showsPictures(UI_Bill_Upload upload, List<String> paths) throws Exception {
		GridView grid = grid(upload);
		assertEquals(paths, PhotoData.paths);
		// The adapter holds one cell per picture plus the add tile, so an empty list still has a
		// count of 1.
		assertEquals(paths.size() + 1, grid.getAdapter().getCount());
		for (int i = 0; i < paths.size(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_grida_image);
			assertTrue(image(tile).sameAs(BitmapCache.decodeSampledBitmap(paths.get(i))));
		}
	}

	/**
	 * A view with no drawable throws here. The result is null only when a BitmapDrawable holds no
	 * bitmap, as the retake check expects.
	 */
	private static Bitmap image(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	/** Taps the grid's tile; returns the activity it started, launched, with the upload screen under it. */
	private static Activity tap(UI_Bill_Upload upload, int index) throws Exception {
		GridView grid = grid(upload);
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		return over(upload, Host.nextStarted());
	}

	/** The add tile, then the popup's button. */
	private static Activity add(UI_Bill_Upload upload, int button) throws Exception {
		GridView grid = grid(upload);
		// The add tile is always the adapter's last position.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's button must dismiss the popup as well as start the next screen.
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return over(upload, Host.nextStarted());
	}

	private static Activity over(UI_Bill_Upload upload, Intent intent) throws Exception {
		Activity above = Host.launch(intent);
		// Covering the upload screen after the new screen is launched keeps their lifecycle order
		// as on a device.
		Host.cover(upload);
		return above;
	}

	/** Pixels of the yellow that the time and place are written in, in rows top to bottom of the picture's right part. */
	private static int yellow(Bitmap picture, int top, int bottom) {
		// Scans only the rightmost 200 columns. For an 800-wide picture that is x from 600 to 799,
		// counting pixels with blue below 64 and red and green above 160.
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = picture.getWidth() - 200; x < picture.getWidth(); x++) {
				int c = picture.getPixel(x, y);
				n += Color.blue(c) < 64 && Color.red(c) > 160 && Color.green(c) > 160 ? 1 : 0;
			}
		}
		return n;
	}

	/** Pictures on storage, as the video session saves them under Pic/; picture i is 320+16i wide. */
	private static List<String> stored(String prefix, int count) throws Exception {
		// Each picture gets its own width and red level, so the files decode to distinct bitmaps.
		// For example, i = 2 gives 352 by 240 with red 80.
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String path = AppUtils.getPicFilePath(prefix + i + ".jpg");
			Bitmap picture = Bitmap.createBitmap(320 + 16 * i, 240, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(40 * i, 200, 100));
			try (FileOutputStream out = new FileOutputStream(path)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			paths.add(path);
		}
		return paths;
	}

	/** Add -> pick: the stored pictures chosen and confirmed; the grid once it has loaded them. */
	private static UI_ImageGrid pick(UI_Bill_Upload upload, List<String> chosen) throws Exception {
		UI_ImageGrid picker = (UI_ImageGrid) add(upload, R.id.item_popupwindows_Photo);
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// The picker lists every stored picture in its "imagelist" extra, and a chosen path is
		// clicked at its index there. The confirm label must show the chosen count.
		List<?> listed = (List<?>) picker.getIntent().getSerializableExtra("imagelist");
		assertEquals(listed.size(), grid.getAdapter().getCount());
		for (String path : chosen) {
			int i = listed.indexOf(path);
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals(" 确认(" + chosen.size() + ") ", ((TextView) picker.findViewById(R.id.rightBtn)).getText().toString());
		picker.findViewById(R.id.rightBtn).performClick();
		assertTrue(picker.isFinishing());
		back(picker, upload);
		return picker;
	}

	/** The screen above has finished: the upload screen is back and has loaded its pictures. */
	private static void back(Activity above, UI_Bill_Upload upload) throws Exception {
		Host.uncover(above, upload);
		// The pictures load after the screen comes back. The test therefore polls for up to 10 s
		// until both the cell count and loadedCount match the paths.
		assertTrue(Host.await(() -> grid(upload).getAdapter().getCount() == PhotoData.paths.size() + 1
				&& PhotoData.loadedCount == PhotoData.paths.size(), 10000));
	}

	private static AlertDialog awaitDialog(String message) throws Exception {
		// Polls for up to 10 s until the latest alert dialog has exactly this message.
		assertTrue(message, Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void r5TakesPicksViewsDeletesAndUploadsTheCasePictures() throws Exception {
		RegistrationTest.logIn(PHONE);
		String caseNo = Host.backend.openCase(PHONE);
		UI_Bill_Upload upload = uploadScreen(caseNo);
		showsPictures(upload, new ArrayList<String>());

		// add -> camera: the landscape preview, a picture with the time and place written on it, kept
		UI_TakePhoto camera = (UI_TakePhoto) add(upload, R.id.item_popupwindows_camera);
		// The camera screen runs in landscape, and its output file name starts with the case
		// number.
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, camera.getResources().getConfiguration().orientation);
		String taken = camera.getIntent().getStringExtra("output");
		assertTrue(taken, new File(taken).getName().startsWith(caseNo));
		Host.showSurfaces(camera);
		assertTrue(shadowOf(UI_TakePhoto.camera).isPreviewing());
		Host.scene(0);
		camera.findViewById(R.id.m_btn_VideoPhoto).performClick();
		// Reporting a successful focus lets the screen take and write the picture to output.
		Host.focus(UI_TakePhoto.camera, true);
		Bitmap picture = BitmapFactory.decodeFile(taken);
		assertEquals(picture.getWidth(), image(camera.findViewById(R.id.img_photo)).getWidth());
		// The band from 180 to 140 px above the bottom edge has no yellow. The band from 75 to 35
		// px above it has over 500 yellow pixels, so the time and place are written in the lower
		// right.
		assertEquals(0, yellow(picture, picture.getHeight() - 180, picture.getHeight() - 140));
		assertTrue(yellow(picture, picture.getHeight() - 75, picture.getHeight() - 35) > 500);
		camera.findViewById(R.id.btn_ok).performClick();
		assertTrue(camera.isFinishing());
		back(camera, upload);
		showsPictures(upload, Arrays.asList(taken));

		// add -> pick: the pictures on storage listed, two chosen
		List<String> stored = stored("IMG_", 3);
		UI_ImageGrid picker = pick(upload, stored.subList(1, 3));
		List<?> listed = (List<?>) picker.getIntent().getSerializableExtra("imagelist");
		// Four are listed: the three stored pictures and the camera's. The grid then holds the
		// camera picture followed by the two chosen ones, in order.
		assertEquals(4, listed.size());
		assertTrue(listed.containsAll(stored) && listed.contains(taken));
		showsPictures(upload, Arrays.asList(taken, stored.get(1), stored.get(2)));

		// a tap opens the pictures at that one; delete and done take it off the grid
		UI_Photo photos = (UI_Photo) tap(upload, 1);
		// The viewer opens at the tapped index. Delete followed by done removes that picture,
		// stored.get(1).
		assertEquals(1, photos.getIntent().getIntExtra("ID", -1));
		photos.findViewById(R.id.photo_bt_del).performClick();
		photos.findViewById(R.id.photo_bt_enter).performClick();
		assertTrue(photos.isFinishing());
		back(photos, upload);
		showsPictures(upload, Arrays.asList(taken, stored.get(2)));

		// upload: each picture in turn with the progress, then the result; the back end has the same bytes
		upload.findViewById(R.id.button_upload).performClick();
		awaitDialog("照片上传成功");
		// The reduce keeps the last ProgressDialog shown. After it hides, its final message must
		// name the last of the two pictures.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
				.reduce((a, b) -> b).get();
		assertTrue(Host.await(() -> !progress.isShowing(), 10000));
		assertEquals("正在上传第2/2张照片...", shadowOf(progress).getMessage().toString());
		Map<String, byte[]> files = Host.backend.openCaseOf(PHONE).files;
		// The back end keys the files by file name in upload order, and each must match the bytes
		// on storage.
		assertEquals(Arrays.asList(new File(taken).getName(), new File(stored.get(2)).getName()), new ArrayList<String>(files.keySet()));
		assertArrayEquals(Files.readAllBytes(new File(taken).toPath()), files.get(new File(taken).getName()));
		assertArrayEquals(Files.readAllBytes(new File(stored.get(2)).toPath()), files.get(new File(stored.get(2)).getName()));
	}

	@Test
	public void r5TwelvePicturesHideTheAddTileAndItsViewShowsAPictureAgain() throws Exception {
		UI_Bill_Upload upload = uploadScreen("201501010001");
		pick(upload, stored("IMG_", 12));
		GridView grid = grid(upload);
		// Position 12 is the add tile after twelve pictures, and its image is gone. Reusing that
		// view for position 0 shows that the adapter makes the image visible again.
		View tile = grid.getAdapter().getView(12, null, grid);
		assertEquals(View.GONE, tile.findViewById(R.id.item_grida_image).getVisibility());
		// the grid hands the add tile's view on to a picture's cell
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, tile, grid).findViewById(R.id.item_grida_image).getVisibility());
	}

	@Test
	public void r5TheCameraRetakesCancelsAndAsksBeforeLeaving() throws Exception {
		UI_Bill_Upload upload = uploadScreen("201501010001");
		UI_TakePhoto camera = (UI_TakePhoto) add(upload, R.id.item_popupwindows_camera);
		String output = camera.getIntent().getStringExtra("output");
		Host.showSurfaces(camera);
		camera.onBackPressed();
		// Back asks before leaving. The negative button keeps the camera open.
		AlertDialog exit = awaitDialog("是否确认退出？");
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(exit.isShowing());
		assertFalse(camera.isFinishing());

		camera.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_TakePhoto.camera, true);
		byte[] first = Files.readAllBytes(new File(output).toPath());
		// Retake clears the shown picture and restarts the preview. The second shot overwrites the
		// same output with different bytes.
		camera.findViewById(R.id.btn_retake).performClick();
		assertNull(image(camera.findViewById(R.id.img_photo)));
		assertTrue(shadowOf(UI_TakePhoto.camera).isPreviewing());
		camera.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_TakePhoto.camera, true);
		assertFalse(Arrays.equals(first, Files.readAllBytes(new File(output).toPath())));
		// Cancel deletes the taken file and adds nothing to the grid.
		camera.findViewById(R.id.btn_cancel).performClick();
		assertTrue(camera.isFinishing());
		assertFalse(new File(output).exists());
		back(camera, upload);
		showsPictures(upload, new ArrayList<String>());

		camera = (UI_TakePhoto) add(upload, R.id.item_popupwindows_camera);
		String left = camera.getIntent().getStringExtra("output");
		Host.showSurfaces(camera);
		camera.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_TakePhoto.camera, true);
		assertTrue(new File(left).exists());
		camera.onBackPressed();
		// Confirming the exit also deletes a picture that was taken but not kept.
		awaitDialog("是否确认退出？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertTrue(camera.isFinishing());
		assertFalse(new File(left).exists());
		back(camera, upload);
		showsPictures(upload, new ArrayList<String>());
	}

	@Test
	public void r5AnEmptyUploadIsRefusedHereAndAnotherPhonesCaseByTheBackEnd() throws Exception {
		RegistrationTest.logIn(PHONE);
		String othersCase = Host.backend.openCase("13900000002");
		UI_Bill_Upload upload = uploadScreen(othersCase);
		upload.findViewById(R.id.button_upload).performClick();
		// With no pictures, upload gives a toast and opens no dialog.
		assertEquals("请先添加照片", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		pick(upload, stored("IMG_", 1));
		// The count of half-closed connections on the dispatch port is read before the upload. The
		// failed upload for another phone's case must store nothing and must not raise that count
		// within 500 ms.
		long open = Host.halfClosed(StubServer.DISPATCH_PORT);
		upload.findViewById(R.id.button_upload).performClick();
		awaitDialog("照片上传失败");
		assertTrue(Host.backend.openCaseOf("13900000002").files.isEmpty());
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.DISPATCH_PORT) <= open, 500));
	}

	@Test
	public void r5AnUploadLeavesNeitherItsConnectionNorThePictureOpen() throws Exception {
		RegistrationTest.logIn(PHONE);
		UI_Bill_Upload upload = uploadScreen(Host.backend.openCase(PHONE));
		File picture = new File(stored("IMG_", 1).get(0));
		pick(upload, Arrays.asList(picture.getPath()));
		long open = Host.halfClosed(StubServer.DISPATCH_PORT);
		// After a successful upload, neither the dispatch port's half-closed count nor the
		// picture's open handles may be above their counts before it.
		int files = Host.opened(picture);
		upload.findViewById(R.id.button_upload).performClick();
		awaitDialog("照片上传成功");
		assertTrue(Host.await(() -> Host.halfClosed(StubServer.DISPATCH_PORT) <= open, 500));
		assertTrue(Host.opened(picture) <= files);
	}

	@Test
	public void r5TheCameraTakesThePictureAtTheChosenQuality() throws Exception {
		// Photopixel 1 must make the camera write an 800-wide picture.
		Host.app().getSharedPreferences("VideoPara", 0).edit().putInt("Photopixel", 1).commit();
		UI_TakePhoto camera = (UI_TakePhoto) add(uploadScreen("201501010001"), R.id.item_popupwindows_camera);
		Host.showSurfaces(camera);
		camera.findViewById(R.id.m_btn_VideoPhoto).performClick();
		Host.focus(UI_TakePhoto.camera, true);
		assertEquals(800, BitmapFactory.decodeFile(camera.getIntent().getStringExtra("output")).getWidth());
	}

	@Test
	public void r5ThumbnailsLeaveNoFileOpen() throws Exception {
		String path = stored("IMG_", 1).get(0);
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			BitmapCache.decodeSampledBitmap(path);
		}
		// A leak of one descriptor per decode would add 50. A margin under 10 leaves room for
		// unrelated files the process opens.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
