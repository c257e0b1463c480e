/*
 * Binds to an external print service by explicit component name, renders a contract into an
 * off-screen receipt layout, turns that layout into a bitmap on a worker thread, and hands the
 * bitmap to the service on the main thread. bindPrintService fills printService and isServiceBound
 * when the connection arrives, and at that point prints any pendingContract. printReceipt needs
 * that bound state and otherwise reports service-not-available. Results from printReceipt reach
 * PrintCallback through the notify helpers, which post to the main looper. printContractReceipt
 * chains these steps for one contract and unbinds 5000 ms after binding.
 */
package ir.dalberen.ips.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.dalberen.ips.R;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.utils.Tools;
import ir.sep.android.Service.IProxy;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Prints contract receipts through the SEP print service
 */
public class ReceiptPrinter {
    private static final String TAG = "ReceiptPrinter";
    /**
     * Package and class of the remote service, used together to build the explicit Intent in
     * bindPrintService.
     */
    private static final String SERVICE_PACKAGE = "ir.sep.android.smartpos";
    private static final String SERVICE_CLASS = "ir.sep.android.Service.Proxy";

    /**
     * Holds the application context, not the caller's activity, so this object does not keep an
     * activity alive; every use re-reads it and bails out if it has been cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect or unbind;
     * printReceipt refuses to print while it is null.
     */
    private IProxy printService;
    private ServiceConnection serviceConnection;
    private boolean isServiceBound = false;
    /**
     * Read only in onServiceConnected, so it must be set before binding for the connection to pick
     * it up.
     */
    private TblContractModel pendingContract; // printed as soon as the service connects
    /**
     * All callback delivery and the PrintByBitmap call are posted here, so they run on the main
     * thread whichever thread started them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Exactly one of the three methods is meant to answer each request; onServiceNotAvailable
     * covers both a failed bind and printing while unbound.
     */
    public interface PrintCallback {
        void onSuccess(int resultCode);
        void onFailure(Exception e);
        void onServiceNotAvailable();
    }

    private PrintCallback callback;

    /**
     * Only getApplicationContext() is kept, so any Context subclass works; a null context throws
     * here.
     */
    public ReceiptPrinter(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }

    /**
     * Bind to print service
     */
    public void bindPrintService() {
        // Unlike printReceipt, the failures in this method call the callback directly on the
        // caller's thread rather than posting them.
        Context context = contextRef.get();
        if (context == null) {
            Log.e(TAG, "Context is null, cannot bind service");
            if (callback != null) {
                callback.onFailure(new IllegalStateException("Context is null"));
            }
            return;
        }

        // A non-null serviceConnection counts as bound even before onServiceConnected arrives, so
        // a second call during the connection handshake does not start a second bind.
        if (isServiceBound || serviceConnection != null) {
            Log.d(TAG, "Service already bound");
            return;
        }

        try {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Converts the raw binder into the generated IProxy proxy so the service's
                    // methods can be called.
                    printService = IProxy.Stub.asInterface(service);
                    isServiceBound = true;
                    Log.i(TAG, "Print service connected successfully");
                    // printReceipt has already taken the contract as its argument, so clearing the
                    // field afterwards does not affect the print in flight and stops a reconnect
                    // from printing it again.
                    if (pendingContract != null) {
                        printReceipt(pendingContract);
                        pendingContract = null;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The connection object is kept, so the system can call onServiceConnected
                    // again if the service comes back while still bound.
                    printService = null;
                    isServiceBound = false;
                    Log.w(TAG, "Print service disconnected");
                }
            };

            Intent intent = new Intent();
            intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);

            // BIND_AUTO_CREATE starts the service if it is not running; a false return means the
            // system could not find or bind it, and serviceConnection stays set until
            // unbindPrintService clears it.
            boolean bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Log.e(TAG, "Failed to bind print service");
                if (callback != null) {
                    callback.onServiceNotAvailable();
                }
            }
        } catch (Exception e) {
            // Covers exceptions thrown by bindService itself, for example when binding is not
            // permitted.
            Log.e(TAG, "Error binding print service", e);
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Unbind from print service
     */
    public void unbindPrintService() {
        // Does nothing when no bind was attempted or the context is gone.
        Context context = contextRef.get();
        if (context != null && serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
                // State is cleared only after unbindService returns normally; if it throws, the
                // fields keep their previous values.
                isServiceBound = false;
                printService = null;
                serviceConnection = null;
                Log.d(TAG, "Print service unbound");
            } catch (Exception e) {
                Log.e(TAG, "Error unbinding service", e);
            }
        }
    }

    /**
     * Print contract receipt bitmap
     * @param contract Contract model to print
     */
    public void printReceipt(TblContractModel contract) {
        // The contract is captured by the worker Runnable below, so the caller's object is read on
        // another thread.
        final Context context = contextRef.get();

        if (context == null) {
            Log.e(TAG, "Context is null");
            notifyFailure(new IllegalStateException("Context is null"));
            return;
        }

        // Both flags are checked because isServiceBound and printService are set and cleared
        // together only inside the connection callbacks.
        if (!isServiceBound || printService == null) {
            Log.e(TAG, "Print service not available");
            notifyServiceNotAvailable();
            return;
        }

        // Generate bitmap in a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inflation, text filling and measuring all happen on this worker thread, not
                    // the main thread.
                    final Bitmap bitmap = generateReceiptBitmap(context, contract);

                    // Treats a null or already-recycled bitmap as a failure so PrintByBitmap is
                    // never handed an unusable image.
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new Exception("Failed to generate receipt bitmap");
                    }

                    // Send to print service on main thread
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // printService is read when this Runnable runs, not when it was
                                // posted; if the service was unbound in between it is null here
                                // and the resulting exception goes to onFailure.
                                int result = printService.PrintByBitmap(bitmap);
                                Log.i(TAG, "Print result code: " + result);

                                if (context != null) {
                                    Toast.makeText(context, "نتیجه چاپ: " + result, Toast.LENGTH_SHORT).show();
                                }

                                // The service's integer result is passed through unchanged; this
                                // code treats any returned value as success and only exceptions as
                                // failure.
                                notifySuccess(result);
                            } catch (Exception e) {
                                Log.e(TAG, "Print service error", e);
                                notifyFailure(e);
                            } finally {
                                // Recycle bitmap to free memory
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Recycling happens after the service call returns or throws,
                                    // so the pixels are released once per print attempt.
                                    bitmap.recycle();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while building the receipt, including a null in the
                    // contract's sender, receiver or city chain, ends up here and is reported as a
                    // failure.
                    Log.e(TAG, "Error generating receipt bitmap", e);
                    notifyFailure(e);
                }
            }
        }).start();
    }

    /**
     * Generate bitmap from contract receipt view
     */
    private Bitmap generateReceiptBitmap(Context context, TblContractModel contract) throws Exception {
        // Fills the shared print layout with a contract's data, gives it a fixed width of 450 and
        // its natural height, and returns it as a bitmap.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw new Exception("LayoutInflater not available");
        }

        // Inflated with a null parent, so the layout is never attached to a window and is only
        // drawn into a bitmap.
        View receiptView = inflater.inflate(R.layout.activity_print_receipt, null);

        // Find views
        View printLayout = receiptView.findViewById(R.id.printLayout);
        View txtReceiptKind = receiptView.findViewById(R.id.txtReceiptKind);
        View txtTrackNo = receiptView.findViewById(R.id.txtTrackNo);
        View txtContractDate = receiptView.findViewById(R.id.txtContractDate);
        View srcCity = receiptView.findViewById(R.id.srcCity);
        View txtSender = receiptView.findViewById(R.id.txtSender);
        View dstCity = receiptView.findViewById(R.id.dstCity);
        View txtReceiver = receiptView.findViewById(R.id.txtReceiver);
        View txtParcelsCount = receiptView.findViewById(R.id.txtParcelsCount);
        View txtTotalCost = receiptView.findViewById(R.id.txtTotalCost);
        View txtPaymentType = receiptView.findViewById(R.id.txtPaymentType);
        View txtPaymentMethod = receiptView.findViewById(R.id.txtPaymentMethod);

        // Set content
        setText(txtReceiptKind, "بارنامه");
        // setText skips any view that is missing or is not a TextView, so a layout without one of
        // these ids still renders.
        setText(txtTrackNo, contract.getFldTrackingNum());
        setText(txtContractDate, contract.getFldGatherTimeJalali());
        // Assumes sender, receiver and their cities are non-null; any null there throws and aborts
        // the receipt.
        setText(srcCity, "مبدا: " + contract.getFldSender().getFldCity().getFldCityName());
        setText(txtSender, "فرستنده: " + contract.getFldSender().getFldTitle() + "-" + contract.getFldSender().getFldMobile());
        setText(dstCity, "مقصد: " + contract.getFldReceiver().getFldCity().getFldCityName());
        setText(txtReceiver, "گیرنده: " + contract.getFldReceiver().getFldTitle() + "-" + contract.getFldReceiver().getFldMobile());
        setText(txtParcelsCount, "تعداد بسته: " + contract.getTblParcels().size());

        // Calculate payment amount
        int totalCost = 0;
        // The amount received is shown only when payment is not on delivery or the parcel is
        // delivered. Example: on-delivery 1, not delivered, paid cash 50000 gives totalCost 0 and
        // the dash line.
        if (contract.getFldPaymentOnDelivery() == 0 || contract.getIsDelivered()) {
            totalCost = contract.getFldPaidCash();
        }

        // A zero amount also prints the dash. Locale.ENGLISH with %,d gives Latin digits grouped
        // by commas, so 1250000 prints as 1,250,000.
        if (totalCost > 0) {
            setText(txtTotalCost, "مبلغ دریافتی: " + String.format(Locale.ENGLISH, "%,d", totalCost) + " ریال");
        } else {
            setText(txtTotalCost, "مبلغ دریافتی: - ");
        }

        // Any fldPaymentOnDelivery above zero picks the first label and every other value picks
        // the second.
        setText(txtPaymentType, "نوع پرداخت: " + (contract.getFldPaymentOnDelivery() > 0 ? "پسکرایه" : "نقد"));

        // Payment method
        if (contract.getFldPaymentOnDelivery() > 0 && !contract.getIsDelivered()) {
            // Hidden in the same case where the amount is blanked, unpaid on delivery, so no
            // settlement method is printed before payment.
            setVisibility(txtPaymentMethod, View.GONE);
        } else {
            setVisibility(txtPaymentMethod, View.VISIBLE);
            // Codes 1, 2 and 3 map to the three method labels; any other code prints the prefix
            // with an empty label.
            int paidMethod = contract.getFldPaidMethod();
            String methodText = "روش تسویه: " +
                    (paidMethod == 1 ? "کارتخوان" :
                            paidMethod == 2 ? "وجه نقد" :
                                    paidMethod == 3 ? "اعتباری" : "");
            setText(txtPaymentMethod, methodText);
        }

        // Set fixed widths
        setWidth(printLayout, 450);
        // setWidth changes nothing when a view has no layout params; the EXACTLY measure below
        // still fixes the print width at 450 pixels.
        setWidth(txtSender, 440);
        setWidth(txtReceiver, 440);

        // Build bitmap
        printLayout.setDrawingCacheEnabled(true);
        // Width is forced to 450 and height is UNSPECIFIED, so the layout takes as much height as
        // its content needs. measure and layout must both run before drawing, or the view would
        // have zero size.
        printLayout.measure(
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        printLayout.layout(0, 0, printLayout.getMeasuredWidth(), printLayout.getMeasuredHeight());

        // Returns whatever bitmap the Tools helper builds from the laid-out view; printReceipt
        // treats a null or recycled result as a failure.
        return Tools.CreateSafeBitmapFromView(printLayout);
    }


    /**
     * Generate bitmap from gathering receipt view
     */
    private Bitmap generateGatheringReceiptBitmap(Context context, TblContractModel contract) throws Exception {
        // Builds the same layout as generateReceiptBitmap, but always prints fldPaidCash as the
        // cost, so zero prints as 0 rather than a dash.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw new Exception("LayoutInflater not available");
        }

        View receiptView = inflater.inflate(R.layout.activity_print_receipt, null);

        // Find views
        View printLayout = receiptView.findViewById(R.id.printLayout);
        View txtReceiptKind = receiptView.findViewById(R.id.txtReceiptKind);
        View txtTrackNo = receiptView.findViewById(R.id.txtTrackNo);
        View txtContractDate = receiptView.findViewById(R.id.txtContractDate);
        View srcCity = receiptView.findViewById(R.id.srcCity);
        View txtSender = receiptView.findViewById(R.id.txtSender);
        View dstCity = receiptView.findViewById(R.id.dstCity);
        View txtReceiver = receiptView.findViewById(R.id.txtReceiver);
        View txtParcelsCount = receiptView.findViewById(R.id.txtParcelsCount);
        View txtTotalCost = receiptView.findViewById(R.id.txtTotalCost);
        View txtPaymentType = receiptView.findViewById(R.id.txtPaymentType);
        View txtPaymentMethod = receiptView.findViewById(R.id.txtPaymentMethod);

        // Set content
        setText(txtReceiptKind, "رسید فرستنده");
        setText(txtTrackNo, contract.getFldTrackingNum());
        setText(txtContractDate, contract.getFldGatherTimeJalali());
        setText(srcCity, "مبدا: " + contract.getFldSender().getFldCity().getFldCityName());
        setText(txtSender, "فرستنده: " + contract.getFldSender().getFldTitle() + "-" + contract.getFldSender().getFldMobile());
        setText(dstCity, "مقصد: " + contract.getFldReceiver().getFldCity().getFldCityName());
        setText(txtReceiver, "گیرنده: " + contract.getFldReceiver().getFldTitle() + "-" + contract.getFldReceiver().getFldMobile());
        setText(txtParcelsCount, "تعداد بسته: " + contract.getTblParcels().size());

        // Set total cost
        setText(txtTotalCost, "هزینه: " + String.format(Locale.ENGLISH, "%,d", contract.getFldPaidCash()) + " ریال");

        setText(txtPaymentType, "نوع پرداخت: " + (contract.getFldPaymentOnDelivery() > 0 ? "پسکرایه" : "نقد"));

        // Payment method
        if (contract.getFldPaymentOnDelivery() > 0) {
            // The settlement method is hidden whenever payment is on delivery, whether or not the
            // parcel is delivered.
            setVisibility(txtPaymentMethod, View.GONE);
        } else {
            setVisibility(txtPaymentMethod, View.VISIBLE);
            int paidMethod = contract.getFldPaidMethod();
            String methodText = "روش تسویه: " +
                    (paidMethod == 1 ? "کارتخوان" :
                            paidMethod == 2 ? "وجه نقد" :
                                    paidMethod == 3 ? "اعتباری" : "");
            setText(txtPaymentMethod, methodText);
        }

        // Set fixed widths
        setWidth(printLayout, 450);
        setWidth(txtSender, 440);
        setWidth(txtReceiver, 440);

        // Build bitmap
        printLayout.setDrawingCacheEnabled(true);
        printLayout.measure(
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        printLayout.layout(0, 0, printLayout.getMeasuredWidth(), printLayout.getMeasuredHeight());

        return Tools.CreateSafeBitmapFromView(printLayout);
    }


    /**
     * Generate bitmap from distributing receipt view
     */
    private Bitmap generateDistributingReceiptBitmap(Context context, TblContractModel contract) throws Exception {
        // Produces the same content as generateGatheringReceiptBitmap, with the same kind label,
        // cost rule and payment-method rule.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            throw new Exception("LayoutInflater not available");
        }

        View receiptView = inflater.inflate(R.layout.activity_print_receipt, null);

        // Find views
        View printLayout = receiptView.findViewById(R.id.printLayout);
        View txtReceiptKind = receiptView.findViewById(R.id.txtReceiptKind);
        View txtTrackNo = receiptView.findViewById(R.id.txtTrackNo);
        View txtContractDate = receiptView.findViewById(R.id.txtContractDate);
        View srcCity = receiptView.findViewById(R.id.srcCity);
        View txtSender = receiptView.findViewById(R.id.txtSender);
        View dstCity = receiptView.findViewById(R.id.dstCity);
        View txtReceiver = receiptView.findViewById(R.id.txtReceiver);
        View txtParcelsCount = receiptView.findViewById(R.id.txtParcelsCount);
        View txtTotalCost = receiptView.findViewById(R.id.txtTotalCost);
        View txtPaymentType = receiptView.findViewById(R.id.txtPaymentType);
        View txtPaymentMethod = receiptView.findViewById(R.id.txtPaymentMethod);

        // Set content
        setText(txtReceiptKind, "رسید فرستنده");
        setText(txtTrackNo, contract.getFldTrackingNum());
        setText(txtContractDate, contract.getFldGatherTimeJalali());
        setText(srcCity, "مبدا: " + contract.getFldSender().getFldCity().getFldCityName());
        setText(txtSender, "فرستنده: " + contract.getFldSender().getFldTitle() + "-" + contract.getFldSender().getFldMobile());
        setText(dstCity, "مقصد: " + contract.getFldReceiver().getFldCity().getFldCityName());
        setText(txtReceiver, "گیرنده: " + contract.getFldReceiver().getFldTitle() + "-" + contract.getFldReceiver().getFldMobile());
        setText(txtParcelsCount, "تعداد بسته: " + contract.getTblParcels().size());

        // Set total cost
        setText(txtTotalCost, "هزینه: " + String.format(Locale.ENGLISH, "%,d", contract.getFldPaidCash()) + " ریال");

        setText(txtPaymentType, "نوع پرداخت: " + (contract.getFldPaymentOnDelivery() > 0 ? "پسکرایه" : "نقد"));

        // Payment method
        if (contract.getFldPaymentOnDelivery() > 0) {
            setVisibility(txtPaymentMethod, View.GONE);
        } else {
            setVisibility(txtPaymentMethod, View.VISIBLE);
            int paidMethod = contract.getFldPaidMethod();
            String methodText = "روش تسویه: " +
                    (paidMethod == 1 ? "کارتخوان" :
                            paidMethod == 2 ? "وجه نقد" :
                                    paidMethod == 3 ? "اعتباری" : "");
            setText(txtPaymentMethod, methodText);
        }

        // Set fixed widths
        setWidth(printLayout, 450);
        setWidth(txtSender, 440);
        setWidth(txtReceiver, 440);

        // Build bitmap
        printLayout.setDrawingCacheEnabled(true);
        printLayout.measure(
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        printLayout.layout(0, 0, printLayout.getMeasuredWidth(), printLayout.getMeasuredHeight());

        return Tools.CreateSafeBitmapFromView(printLayout);
    }


    // Helper methods
    private void setText(View view, String text) {
        // A null view fails the instanceof test and is skipped silently.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setVisibility(View view, int visibility) {
        // Unlike setText, this dereferences the view directly, so a missing txtPaymentMethod id
        // throws.
        view.setVisibility(visibility);
    }

    private void setWidth(View view, int width) {
        // Edits the existing params in place and reapplies them so the view requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * The callback field is checked at call time and read again when the posted Runnable runs on
     * the main thread.
     */
    private void notifySuccess(final int result) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void notifyFailure(final Exception e) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    private void notifyServiceNotAvailable() {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onServiceNotAvailable();
                }
            });
        }
    }

    /**
     * Convenience method: binds the service, prints, and unbinds after 5 seconds
     */
    public static void printContractReceipt(Activity activity, TblContractModel contract,
                                            PrintCallback callback) {
        // The printer keeps only the activity's application context.
        final ReceiptPrinter printer = new ReceiptPrinter(activity);
        printer.setCallback(callback);
        // Set before binding so onServiceConnected finds it and prints it as soon as the service
        // connects.
        printer.pendingContract = contract;
        printer.bindPrintService();

        // Unbinding is timed from the bind call, not from the end of printing; a print still
        // waiting for its posted service call at that moment sees a null service and reports
        // failure.
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unbind service after 5 seconds
                printer.unbindPrintService();
            }
        }, 5000);
    }
}
