/*
 * Dialog that shows a scan-to-pay QR code with an amount, plus a title and hint chosen by the
 * payment type code "1", "2" or "3". The constructor does all the setup: it inflates the layout
 * and fills the labels. It renders the content string into a 200x200 QR bitmap with ZXing,
 * overlays a background and logo for the type at the centre, and wires the close button to
 * dismiss. An unrecognised non-empty type code leaves the labels as the layout defines them and
 * shows the QR without a logo.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import app.qrcode.level.ErrorCorrectionLevel;

import app.sdk.core.SdkContext;

import java.util.Hashtable;

public class QrCodeDialog extends Dialog implements View.OnClickListener {

    private ImageView qrImage;
	private TextView titleView;
	private TextView amountView;
	private TextView tipView;
	
	private ImageView closeButton;

	private View rootView;

	public QrCodeDialog(Context context,String qrcode,String type, String amountAndCurrency) {
		super(context);
        setupViews(context, qrcode,type,amountAndCurrency);
	}


    /**
     * Draws the QR first, then scales the canvas about its centre, so the background and logo,
     * both drawn centred at the logo's own size, end up one fifth of the QR's width. Returns the
     * QR unchanged when there is no logo, and null when either bitmap has zero size or drawing
     * throws.
     */
    private Bitmap mergeLogo(Bitmap src, Bitmap logo,String type){
        if (src == null) {
            return null;
        }

        if(logo == null){
            return src;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return null;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the bitmap centre keeps the centred draw positions below centred after
            // scaling: a 100px logo placed at 50..150 in a 200px QR still centres on 100.
            canvas.scale(scaleFactor, scaleFactor, srcWidth/2, srcHeight/2);

            Bitmap out = null;//背景
            if(type.equals("1")){//支付宝
                out = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(SdkContext.getContext(), "drawable", "gowan_alipay_background"));
            }else if(type.equals("2")){//微信
                out = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(SdkContext.getContext(), "drawable", "gowan_wxpay_background"));
            }else if(type.equals("3")){//银联
                // Type "3" reuses the same background drawable as type "1".
                out = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(SdkContext.getContext(), "drawable", "gowan_alipay_background"));
            }

            // The background is drawn under the logo, and both are positioned by the logo's
            // dimensions.
            canvas.drawBitmap(out, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);//背景
            canvas.drawBitmap(logo, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    private Bitmap createQrBitmap(String content, int width, int height) {
        // The hints set UTF-8 so non-ASCII content encodes correctly, along with correction level
        // H and a margin of one module.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix = null;
        try{
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e){
            e.printStackTrace();
        }
        // Pixels are stored row by row at index y * width + x; set modules become opaque black and
        // all others opaque white.
        int[] pixels = new int[width * height];
        for(int y = 0; y < height; y++){
            for(int x = 0; x< width; x++){
                if(bitMatrix.get(x,y)){
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


	private void setupViews(Context context,String qrcode,String type, String amountAndCurrency) {
		// requestWindowFeature is called before setContentView, as the platform requires.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(context);

		int layoutId = ResourceUtil.getResourceId(context, "layout",
				"gowan_charge_qrcode");
    	// rootView is kept so that each child view below is looked up in the inflated layout.
    	setContentView(rootView = inflater.inflate(layoutId, null));

        qrImage = rootView.findViewById(ResourceUtil.getResourceId(context,"id","gowan_qrcode"));

		titleView = rootView.findViewById(ResourceUtil
				.getResourceId(context, "id", "gowan_qrcode_title"));

		amountView = rootView.findViewById(ResourceUtil
				.getResourceId(context, "id", "gowan_qrcode_amount"));
		
		tipView = rootView.findViewById(ResourceUtil
				.getResourceId(context, "id", "gowan_qrcode_tip"));
		
		closeButton = rootView.findViewById(ResourceUtil
				.getResourceId(context, "id", "gowan_qrcode_close"));
		
        closeButton.setOnClickListener(this);
       
        // The amount label keeps its layout default when the string is null or empty.
        if (!TextUtils.isEmpty(amountAndCurrency)) {
			amountView.setText(amountAndCurrency);
		}
        if (!TextUtils.isEmpty(type)) {
        	
			if(type.equals("1")){
				titleView.setText("支付寶掃碼支付");
				tipView.setText("請使用\"支付寶\"用戶端掃一掃支付");
			}else if(type.equals("2")){
				titleView.setText("微信掃碼支付");
				tipView.setText("請使用\"微信\"用戶端掃一掃支付");
			}else if (type.equals("3")) {
				titleView.setText("銀聯掃碼支付");
				tipView.setText("請使用\"銀聯\"用戶端掃一掃支付");
			}
			
		}

        // The QR is rendered at a fixed 200x200 pixels before the logo is merged in.
        Bitmap source = createQrBitmap(qrcode, 200, 200);
        Bitmap logo = null;
        if(type.equals("1")){//支付寶
            logo = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(context, "drawable", "gowan_alipay"));
        }else if(type.equals("2")){//微信
            logo = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(context, "drawable", "gowan_wxpay"));
        }else if(type.equals("3")){//银联
            logo = BitmapFactory.decodeResource(SdkContext.getContext().getResources(), ResourceUtil.getResourceId(context, "drawable", "ald_union_ewm"));
        }
        // mergeLogo can return the plain QR when the type has no logo.
        qrImage.setImageBitmap(mergeLogo(source,logo,type));
	}


    @Override
    public void onClick(View v) {
        // Only the close button is registered, but the identity check keeps any other click from
        // dismissing.
        if (v == closeButton) {
            this.dismiss();
        }
    }

}
