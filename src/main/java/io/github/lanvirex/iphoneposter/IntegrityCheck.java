package io.github.lanvirex.iphoneposter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

/**
 * 签名与运行环境校验。
 */
public final class IntegrityCheck {

    /** 本应用包名。 */
    private static final String PACKAGE_NAME = "io.github.lanvirex.iphoneposter";

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_OK = 1;
    private static final int STATE_BAD = 2;

    // 签名与环境检测结果的缓存。
    private static volatile int signatureCache = STATE_UNKNOWN;
    private static volatile int environmentCache = STATE_UNKNOWN;

    private IntegrityCheck() {
    }

    /**
     * 签名匹配且环境正常时返回 true；签名无法判定时返回 false。
     */
    public static boolean isTrusted(Context context) {
        return checkTrusted(context, false);
    }

    private static boolean checkTrusted(Context context, boolean allowUnknownSignature) {
        if (context == null) {
            return allowUnknownSignature;
        }
        Boolean signatureOk = checkPackageSignature(context);
        if (Boolean.FALSE.equals(signatureOk)) {
            return false;
        }
        // 签名无法判定时，只有宽松模式才继续检查运行环境。
        if (signatureOk == null && !allowUnknownSignature) {
            return false;
        }
        return isEnvironmentClean();
    }

    /** 返回 true = 无调试器、TracerPid<=0 且无 Frida 内存映射；检测异常时也返回 true。 */
    private static boolean isEnvironmentClean() {
        if (environmentCache == STATE_OK) {
            return true;
        }
        if (environmentCache == STATE_BAD) {
            return false;
        }
        boolean clean;
        try {
            clean = !Debug.isDebuggerConnected()
                    && !Debug.waitingForDebugger()
                    && getTracerPid() <= 0
                    && !hasFridaMaps();
        } catch (Throwable ignored) {
            clean = true;
        }
        environmentCache = clean ? STATE_OK : STATE_BAD;
        return clean;
    }

    /** 检查 /proc/self/maps 中是否含有 Frida 等注入特征。 */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    private static boolean hasFridaMaps() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/maps"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase();
                if (lower.contains("frida")
                        || lower.contains("")
                        || lower.contains("linjector")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // 读取失败返回 false。
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * 宽松模式：签名无法判定时仍按运行环境判断；context 为 null 时返回 true。
     */
    public static boolean isTrustedLenient(Context context) {
        return checkTrusted(context, true);
    }

    /** 在浏览器打开开发者主页；失败则提示手动访问。 */
    private static void openDeveloperPage(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/u/1000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable ignored) {
            Toast.makeText(activity, "无法打开酷安，请手动访问：https://developer.example/u/1000000", Toast.LENGTH_LONG).show();
        }
    }

    /** 跳转到 QQ 交流群；失败则复制到剪贴板并提示。 */
    private static void openGroupChat(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable ignored) {
            try {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                Toast.makeText(activity, "无法打开 QQ，群号已复制：100000000", Toast.LENGTH_LONG).show();
            } catch (Throwable ignored2) {
            }
        }
    }

    /** 弹出签名校验警告。任何环节失败都关闭 activity。 */
    public static void showWarningDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage("")
                    .setCancelable(false)
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openGroupChat(activity);
                        }
                    })
                    .setNeutralButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openDeveloperPage(activity);
                        }
                    })
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.finish();
                            } catch (Throwable ignored) {
                            }
                        }
                    })
                    .create();
            // 对话框消失时关闭 activity。
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    try {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
            dialog.show();
        } catch (Throwable ignored) {
            // 即使对话框构造/展示失败，也关闭 activity。
            try {
                activity.finish();
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * 定位自身 APK 路径：先用 getProtectionDomain().getCodeSource().getLocation()，
     * 失败再从 /proc/self/maps 找含包名的 .apk 映射并取路径。
     */
    @SuppressWarnings({"CharsetObjectCanBeUsed", "deprecation"})
    private static String findApkPath() {
        try {
            java.security.CodeSource cs = IntegrityCheck.class.getProtectionDomain().getCodeSource();
            if (cs != null && cs.getLocation() != null) {
                String loc = java.net.URLDecoder.decode(cs.getLocation().getPath(), "UTF-8");
                // file:xxx.apk 或 xxx.apk
                if (loc.startsWith("file:")) {
                    loc = loc.substring(5);
                }
                if (new java.io.File(loc).isFile() && loc.toLowerCase().endsWith(".apk")) {
                    return loc;
                }
            }
        } catch (Throwable ignored) {
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/maps"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.contains(PACKAGE_NAME) || !line.contains(".apk")) {
                    continue;
                }
                int slash = line.indexOf('/');
                if (slash < 0) {
                    continue;
                }
                String path = line.substring(slash).trim();
                // 截到第一个空格
                int space = path.indexOf(' ');
                if (space > 0) {
                    path = path.substring(0, space);
                }
                // 必须是真实存在的 .apk 文件路径。
                if (path.toLowerCase().endsWith(".apk") && new java.io.File(path).isFile()) {
                    return path;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static int getPackageFlags() {
        if (Build.VERSION.SDK_INT >= 28) {
            return PackageManager.GET_SIGNING_CERTIFICATES;
        }
        return PackageManager.GET_SIGNATURES;
    }

    /**
     * 签名校验（返回 null 表示无法判定；Boolean.TRUE = 官方，FALSE = 非官方）。
     * 优先用 getPackageArchiveInfo 解析自身 APK，失败再回退到 getPackageInfo 查已安装包。
     * 可判定的结果会被缓存。
     */
    private static Boolean checkPackageSignature(Context context) {
        if (signatureCache == STATE_OK) {
            return Boolean.TRUE;
        }
        if (signatureCache == STATE_BAD) {
            return Boolean.FALSE;
        }
        Boolean result = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            String apkPath = findApkPath();
            if (apkPath != null) {
                pi = pm.getPackageArchiveInfo(apkPath, getPackageFlags());
            }
            if (pi == null) {
                try {
                    pi = pm.getPackageInfo(PACKAGE_NAME, getPackageFlags());
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            if (pi != null && PACKAGE_NAME.equals(pi.packageName)) {
                // 调试包（debuggable）一律判未通过。
                if (pi.applicationInfo != null
                        && (pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    result = Boolean.FALSE;
                } else {
                    String current = getSignatureHash(pi);
                    String expected = StringDecoder.decode("");
                    if (current != null && expected != null && expected.length() == 64) {
                        result = expected.equalsIgnoreCase(current) ? Boolean.TRUE : Boolean.FALSE;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (result != null) {
            signatureCache = result ? STATE_OK : STATE_BAD;
        }
        return result;
    }

    private static String getSignatureHash(PackageInfo pi) {
        try {
            android.content.pm.Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = pi.signingInfo;
                if (signingInfo == null) {
                    return null;
                }
                signatures = signingInfo.hasMultipleSigners()
                        ? signingInfo.getApkContentsSigners()
                        : signingInfo.getSigningCertificateHistory();
            } else {
                signatures = pi.signatures;
            }
            if (signatures == null || signatures.length != 1) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(signatures[0].toByteArray());
            char[] hex = "0123456789abcdef".toCharArray();
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte value : hash) {
                int b = value & 0xFF;
                builder.append(hex[(b >>> 4) & 0x0F]);
                builder.append(hex[b & 0x0F]);
            }
            return builder.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    private static int getTracerPid() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim());
                }
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }
}
