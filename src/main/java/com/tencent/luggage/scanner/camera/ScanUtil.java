package com.tencent.luggage.scanner.camera;

import android.content.Context;

import com.tencent.luggage.wxa.log.Log;
import com.tencent.qbar.QbarNative;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class ScanUtil {
	public ScanUtil() {
	}

	public static boolean isNullOrNil(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The copy condition reduces to "destination missing or override true". The destination is
	 * deleted before copying, and if the copy throws an IOException the partial file is deleted
	 * too.
	 */
	public static void copyFile(String src, String dest, boolean override) {
		File file = new File(dest);
		File srcFile = new File(src);
		// Copies only when the source exists and the destination is missing or may be overwritten
		if (srcFile.exists() && (!file.exists() || file.exists() && override)) {
			try {
				File f2 = new File(dest);
				f2.delete();
				FileUtils.copyFile(srcFile, f2);
			} catch (IOException ignored) {
				ignored.printStackTrace();
				file.delete();
			}
		}

	}

	/**
	 * The stream is read only when the copy goes ahead. With override false and an existing
	 * destination, the stream is left untouched.
	 */
	public static void copyFile(InputStream srcStream, String dest, boolean override) {
		File file = new File(dest);
		if (!file.exists() || file.exists() && override) {
			try {
				File f1 = new File(dest);
				f1.delete();
				File parentFile = f1.getParentFile();
				// This is true when the parent is missing or is not a directory. The mkdirs result
				// is not checked, so if it fails the copy throws and the catch block cleans up.
				if (parentFile != null && (!parentFile.isDirectory() || !parentFile.exists())) {
					parentFile.mkdirs();
					Log.info("ScanUtil", "copyFile mkdirs:" + parentFile);
				}

				FileUtils.copyInputStreamToFile(srcStream, f1);
			} catch (Exception e) {
				// Failures are logged and any partial destination is removed, so a missing file signals failure.
				Log.error("ScanUtil", "copyFile Exception:" + dest);
				file.delete();
			}
		}

	}

	/**
	 * Integer.decode accepts radix prefixes, so "0x1F" gives 31, "#10" gives 16 and "010" gives 8
	 * (octal). A null or empty string returns defaultValue without logging, and text such as " 5"
	 * fails and falls back to the default.
	 */
	public static int getInt(String str, int defaultValue) {
		int result = defaultValue;

		try {
			if (str != null && str.length() > 0) {
				result = Integer.decode(str);
			}
		} catch (NumberFormatException ignored) {
			Log.error("ScanUtil", "getInt Exception: " + ignored.getMessage());
		}

		return result;
	}

	/**
	 * This works like getInt with the long range, so "0x10" gives 16 and an out-of-range value
	 * such as "99999999999999999999" logs and returns defaultValue.
	 */
	public static long getLong(String str, long defaultValue) {
		long result = defaultValue;

		try {
			if (str != null && str.length() > 0) {
				result = Long.decode(str);
			}
		} catch (NumberFormatException ignored) {
			Log.error("ScanUtil", "getLong Exception: " + ignored.getMessage());
		}

		return result;
	}

	/**
	 * Boolean.parseBoolean never throws. Any text other than a case-insensitive "true" yields
	 * false rather than defaultValue, so "yes" gives false, and only null returns the default.
	 */
	public static boolean getBoolean(String str, boolean defaultValue) {
		boolean result = defaultValue;
		if (str == null) {
			return defaultValue;
		} else {
			try {
				result = Boolean.parseBoolean(str);
			} catch (NumberFormatException e) {
				Log.error("ScanUtil", "getBoolean Exception: " + e.getMessage());
			}

			return result;
		}
	}

	/**
	 * Float.parseFloat trims whitespace and accepts "NaN" and "Infinity", so "  1.5 " gives 1.5.
	 * An empty string throws and yields defaultValue.
	 */
	public static float getFloat(String str, float defaultValue) {
		float result = defaultValue;
		if (str == null) {
			return defaultValue;
		} else {
			try {
				result = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				Log.error("ScanUtil", "getFloat Exception: " + e.getMessage());
			}

			return result;
		}
	}

	/**
	 * This parses with the same rules as getFloat at double precision, for example "1e3" gives
	 * 1000.0.
	 */
	public static double getDouble(String str, double defaultValue) {
		double result = defaultValue;
		if (str == null) {
			return defaultValue;
		} else {
			try {
				result = Double.parseDouble(str);
			} catch (NumberFormatException e) {
				Log.error("ScanUtil", "geDouble Exception: " + e.getMessage());
			}

			return result;
		}
	}

	/**
	 * With backend 1 the bin paths, versions and segmentation flag come from the statics, and the
	 * param paths are always empty. Any other backend blanks the paths and versions but leaves
	 * enable_seg and the segmentation path at the object's defaults. Any exception returns null.
	 */
	public static QbarNative.QbarAiModelParam getAiModeParam(Context context) {
		try {
			QbarNative.QbarAiModelParam modelFiles = new QbarNative.QbarAiModelParam();
			if (getQBarBackend() == 1) {
				modelFiles.detect_model_param_path_ = "";
				modelFiles.superresolution_model_param_path_ = "";
				modelFiles.detect_model_bin_path_ = detectModelPath;
				modelFiles.detectModelVersion = detectModelVersion;
				modelFiles.superresolution_model_bin_path_ = srModelPath;
				modelFiles.superResolutionModelVersion = srModelVersion;
				modelFiles.enable_seg = enableSeg;
				// The segmentation path is passed only when segmentation is enabled, so a
				// configured path is ignored while enableSeg is false.
				if (enableSeg) {
					modelFiles.qbar_segmentation_model_path_ = segmentationModelPath;
				} else {
					modelFiles.qbar_segmentation_model_path_ = "";
				}
			} else {
				modelFiles.detect_model_bin_path_ = "";
				modelFiles.detect_model_param_path_ = "";
				modelFiles.superresolution_model_bin_path_ = "";
				modelFiles.superresolution_model_param_path_ = "";
				modelFiles.detectModelVersion = "";
				modelFiles.superResolutionModelVersion = "";
			}

			// The segmentation version is logged from the static field because the parameter
			// object carries no field for it.
			Log.info("ScanUtil", "getAiModelParam detectModelBinPath: %s, detectModelParamPath: %s, srModelBinPath: %S, srModelParamPath: %s, currentDetectModelVersion: %s, currentSRModelVersion: %s,enableSeg: %s, segmentationModelPath: %s, segmentationModelVersion: %s", new Object[]{modelFiles.detect_model_bin_path_, modelFiles.detect_model_param_path_, modelFiles.superresolution_model_bin_path_, modelFiles.superresolution_model_param_path_, modelFiles.detectModelVersion, modelFiles.superResolutionModelVersion, modelFiles.enable_seg, modelFiles.qbar_segmentation_model_path_, segmentationModelVersion});
			return modelFiles;
		} catch (Exception e) {
			Log.error("ScanUtil", "copy qbar ai model file error! " + e.getMessage());
			return null;
		}
	}

	/**
	 * Only the value 1 changes behaviour in getAiModeParam. Every other value produces empty model
	 * fields.
	 */
	public static void setQBarBackend(int backend) {
		qbarBackend = backend;
		Log.info("ScanUtil", "setQbarBackend:" + backend);
	}

	public static void setQBarOptSr(boolean optSr) {
		qbarOptSr = optSr;
		Log.info("ScanUtil", "setQBarOptSr :" + optSr);
	}

	public static void setQBarOptDet(boolean optDet) {
		qbarOptDet = optDet;
		Log.info("ScanUtil", "setQBarOptDet :" + optDet);
	}

	public static void setQBarOptForceDM(boolean optForceDM) {
		qbarOptForceDM = optForceDM;
		Log.info("ScanUtil", "setQBarOptForceDM :" + optForceDM);
	}

	public static void setQbarOptLibdmtx(boolean optLibdmtx) {
		qbarOptLibdmtx = optLibdmtx;
		Log.info("ScanUtil", "setQbarOptLibdmtx :" + optLibdmtx);
	}

	public static void setEnableSeg(boolean segEnabled) {
		enableSeg = segEnabled;
		Log.info("ScanUtil", "setEnableSeg:" + segEnabled);
	}

	public static int getQBarBackend() {
		return qbarBackend;
	}

	/**
	 * The optimisation flags below are only stored and returned here. getAiModeParam does not read
	 * them.
	 */
	public static boolean getQBarOptSr() {
		return qbarOptSr;
	}

	public static boolean getQBarOptDet() {
		return qbarOptDet;
	}

	public static boolean getQBarOptForceDM() {
		return qbarOptForceDM;
	}

	public static boolean getQBarOptLibdmtx() {
		return qbarOptLibdmtx;
	}

	/**
	 * The path is reset first so that a null or empty version, or an unresolved data directory,
	 * leaves "" instead of a stale path. For example, version "v2" with files dir "/files" becomes
	 * "/files/qbar/V2/qbar_detect.xnet", and the version itself is stored unchanged.
	 */
	public static void setDetectModelVersion(Context context, String version) {
		detectModelVersion = version;
		detectModelPath = "";
		Log.info("ScanUtil", "setDetectModelVersion %s", new Object[]{version});
		if (detectModelVersion != null && !detectModelVersion.isEmpty()) {
			String qbarAIDataDir = getQBarAIDataDir(context);
			if (qbarAIDataDir != null && !qbarAIDataDir.isEmpty()) {
				detectModelPath = qbarAIDataDir + detectModelVersion.toUpperCase() + "/qbar_detect.xnet";
			}
		} else {
			Log.error("ScanUtil", "setDetectModelVersion invalid version: %s", new Object[]{version});
		}

	}

	/**
	 * This follows the same reset-then-build rule as the detect model, producing
	 * "<dir><VERSION>/qbar_sr.xnet".
	 */
	public static void setSRModelVersion(Context context, String version) {
		srModelVersion = version;
		srModelPath = "";
		Log.info("ScanUtil", "setSRModelVersion %s", new Object[]{version});
		if (srModelVersion != null && !srModelVersion.isEmpty()) {
			String qbarAIDataDir = getQBarAIDataDir(context);
			if (qbarAIDataDir != null && !qbarAIDataDir.isEmpty()) {
				srModelPath = qbarAIDataDir + srModelVersion.toUpperCase() + "/qbar_sr.xnet";
			}
		} else {
			Log.error("ScanUtil", "setSRModelVersion invalid version: %s", new Object[]{version});
		}

	}

	/**
	 * This follows the same rule for the segmentation model, producing
	 * "<dir><VERSION>/qbar_seg.xnet".
	 */
	public static void setSegmentationModelVersion(Context context, String version) {
		segmentationModelVersion = version;
		segmentationModelPath = "";
		Log.info("ScanUtil", "setSegmentationModelVersion %s", new Object[]{version});
		if (segmentationModelVersion != null && !segmentationModelVersion.isEmpty()) {
			String qbarAIDataDir = getQBarAIDataDir(context);
			if (qbarAIDataDir != null && !qbarAIDataDir.isEmpty()) {
				segmentationModelPath = qbarAIDataDir + segmentationModelVersion.toUpperCase() + "/qbar_seg.xnet";
			}
		} else {
			Log.error("ScanUtil", "setSegmentationModelVersion invalid version: %s", new Object[]{segmentationModelVersion});
		}

	}

	// Lazily resolves "<filesDir>/qbar/"; returns "" on failure
	private static String getQBarAIDataDir(Context context) {
		try {
			// The directory is cached after the first success. A null context or a failing
			// getFilesDir is caught, and "" is returned so the caller leaves its path empty.
			if (qbarDataDir == null || qbarDataDir.isEmpty()) {
				qbarDataDir = context.getFilesDir().getAbsolutePath() + "/qbar/";
			}

			Log.info("ScanUtil", "getQBarAIDataDir :" + qbarDataDir);
			return qbarDataDir;
		} catch (Exception e) {
			Log.error("ScanUtil", "getQBarAIDataDir " + e);
			return "";
		}
	}

	public static String getDetectModelPath() {
		return detectModelPath;
	}

	public static String getSRModelPath() {
		return srModelPath;
	}

	public static String getSegmentationModelPath() {
		return segmentationModelPath;
	}

	public static final Object lock = new Object();
	private static String qbarDataDir = "";
	/**
	 * The defaults select backend 1 with every optimisation flag on and segmentation off.
	 */
	private static volatile int qbarBackend = 1;
	private static volatile boolean qbarOptSr = true;
	private static volatile boolean qbarOptDet = true;
	private static volatile boolean qbarOptForceDM = true;
	private static volatile boolean qbarOptLibdmtx = true;
	/**
	 * These paths and versions stay null until the matching setter runs, so before then the
	 * getters and getAiModeParam hand out null.
	 */
	private static String detectModelPath;
	private static String detectModelVersion;
	private static String srModelPath;
	private static String srModelVersion;
	private static volatile boolean enableSeg = false;
	private static String segmentationModelPath;
	private static String segmentationModelVersion;
}
