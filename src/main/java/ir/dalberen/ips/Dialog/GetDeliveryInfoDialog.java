/*
 * Shows a full-screen, cancelable dialog that collects a recipient name, an optional national ID
 * and a handwritten signature. On save, it checks the name and the signature, crops the signature
 * bitmap to its drawn strokes, encodes it as PNG in single-line Base64, and passes it with both
 * text fields to the callback before dismissing. The constructor wires every view once. show()
 * clears the pad so a reused instance starts blank. The placeholder text hides while the user
 * signs and comes back when the pad is cleared.
 */
package ir.dalberen.ips.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;

import ir.dalberen.ips.Interfaces.GetDeliveryInfoCallback;
import ir.dalberen.ips.R;
import ir.dalberen.ips.utils.MessageBox;

public class GetDeliveryInfoDialog {
    private Context mContext;
    private Dialog mDialog;
    private GetDeliveryInfoCallback mCallback;
    private ImageButton btnNationalID;
    private Button btn_save;
    private Button btn_hide;
    private SignaturePad signaturePad;
    private AppCompatTextView txt_SignaturePlaceholder;
    private AppCompatEditText txt_nationalId;
    private AppCompatEditText txt_deliveryto;
    private Button btn_clear;
    public GetDeliveryInfoDialog(Context context, GetDeliveryInfoCallback callback) {
        mContext = context;
        mCallback = callback;
        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_get_delivery_info);
        // The current window attributes are copied first, so only the size is overridden; the
        // dialog then fills the screen in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        signaturePad=mDialog.findViewById(R.id.signature_pad);
        btn_clear=mDialog.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        try {
            txt_SignaturePlaceholder = mDialog.findViewById(R.id.txt_SignaturePlaceholder);
        }catch (Exception e){throw new RuntimeException(e);}
        // The placeholder follows the pad: it hides at the first stroke and reappears on clear(),
        // including the clears done by show() and the hide button.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                txt_SignaturePlaceholder.setVisibility(View.GONE);
            }
            @Override
            public void onSigned() {}
            @Override
            public void onClear() {txt_SignaturePlaceholder.setVisibility(View.VISIBLE);}
        });

        txt_deliveryto= mDialog.findViewById(R.id.txt_deliveryto);
        txt_nationalId= mDialog.findViewById(R.id.txt_nationalId);
        btnNationalID = mDialog.findViewById(R.id.btnNationalID);
        btnNationalID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is requested only when it is not yet granted, and the result goes
                // to the Activity under request code 1. The cast needs mContext to be an Activity;
                // any other Context throws ClassCastException.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions( (Activity) mContext, new String[] {Manifest.permission.CAMERA ,Manifest.permission.CAMERA}
                            , 1);
                }
            }
        });

        btn_save = mDialog.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, name first and then signature; each failure shows an error
                // and keeps the dialog open. The national ID is not checked and may be an empty
                // string.
                if(txt_deliveryto.getText().toString().length()<1){
                    MessageBox.Error(mContext ,"نام گیرنده را وارد نمایید",null);
                    return;
                }
                if (signaturePad.isEmpty()) {
                   MessageBox.Error(mContext ,"لطفا امضا را وارد نمایید",null);
                   return;
                }
                String sig=ConvertSignatureToOptimizedBase64(signaturePad);
                // The callback gets the arguments as signature, national ID, recipient name, and
                // the dialog closes only after the callback returns.
                mCallback.GetDeliveryInfo(sig, txt_nationalId.getText().toString(),txt_deliveryto.getText().toString());
                mDialog.dismiss();
            }
        });
        btn_hide = mDialog.findViewById(R.id.btn_hide);
        btn_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pad is cleared before dismissing, so an abandoned signature is not kept for
                // the next show().
                signaturePad.clear();
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        signaturePad.clear();
        mDialog.show();
    }

    // 📌 **تغییر اندازه تصویر**
    private static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        // Scales the longer side to maxSize and keeps the aspect ratio: 400x200 with maxSize 100
        // gives ratio 2, so 100x50. A square image (ratio 1) takes the else branch and becomes
        // maxSize x maxSize.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int newWidth, newHeight;

        if (ratio > 1) {
            newWidth = maxSize;
            newHeight = (int) (maxSize / ratio);
        } else {
            newHeight = maxSize;
            newWidth = (int) (maxSize * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    // 📌 **حذف فضای اضافی و برش تصویر**
    private static Bitmap cropBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The bounds start inverted, with min at the full size and max at -1, so the first stroke
        // pixel sets all four. If no pixel qualifies, max stays below min.
        int minX = width, minY = height, maxX = -1, maxY = -1;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // تشخیص خطوط امضا
                if (Color.alpha(bitmap.getPixel(x, y)) > 10) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        if (maxX < minX || maxY < minY) {
            return bitmap; // جلوگیری از مشکل عدم وجود خطوط در امضا
        }

        // The bounds are inclusive, hence the +1: strokes spanning x 5..9 give a crop width of 5.
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    private static String ConvertSignatureToOptimizedBase64(SignaturePad signaturePad) {
        Bitmap signatureBitmap = signaturePad.getTransparentSignatureBitmap();
        // A null bitmap returns null instead of an encoded string, and that null reaches the
        // callback as the signature.
        if (signatureBitmap == null) {return null;}
        signatureBitmap =cropBitmap(signatureBitmap);

        // 📌 **تبدیل به Base64**
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so it keeps the transparent background, and Android ignores the quality
        // value for it. NO_WRAP keeps the Base64 text on one line with no line breaks.
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP);
    }


}
