/*
 * Connects a native game engine to the Android activity. Static entry points called by the engine
 * post numbered messages to a handler that holds App weakly, and handleMessage sends each one to
 * an instance method that drives a text-entry field, an activity indicator, alert dialogs, ads or
 * purchases. Most static methods reach the instance through app, so an App must be constructed
 * first. Typed text and dialog choices go back to the engine through Native callbacks. Text is
 * also rendered into a power-of-two RGBA byte buffer, and its measured size is left in fields that
 * the engine reads afterward.
 */
package biz.gallelor.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import biz.gallelor.jeansboutique2glfree.Main;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * 게임엔진과의 접점
 */
public class App {
    Main main;
    RelativeLayout layout;
    /**
     * Singleton set by the constructor. Static entry points dereference it, so calling them before
     * an App exists throws NullPointerException.
     */
    static App app;
    /**
     * True while the text field is open for input. It is set and cleared only by _showEditText and
     * tested by checkKeyboard.
     */
    public boolean keyboard = false;

    /**
     * Stays null until an HANDLER_VIDEO_INIT message runs _initAdmob. The ad entry points check it
     * before posting.
     */
    iAdmob admob = null;
    TextField edit;
    /**
     * Kept so each rejected keystroke cancels the previous warning toast instead of queueing
     * another.
     */
    Toast toastFilter = null;

    /**
     * Shared by getPaint and getCanvas and created lazily on the first getPaint call. getCanvas
     * needs that call to have happened first.
     */
    Paint _p = null;
    Canvas _c = null;
    /**
     * Scale applied to every requested font size, computed once in getPaint.
     */
    float deviceFontRate = 1;
    public App(Main m, RelativeLayout l){
        // Keeps the display awake while this activity window is shown.
        m.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = this;
        main = m;
        layout = l;
        // Adds the hidden input field to the layout now, so later open requests only need to show
        // it.
        setEditText(l);
    }

    /**
     * Maps the locale language to the engine's code: "ko" gives 1, "ja" gives 2, anything else 0.
     */
    public static int getLanguage() {
        String lng = app.main.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if(lng.equals("ko")) return 1;
        if(lng.equals("ja")) return 2;
        return 0;
    }

    public static String getGVersion() {
        return "known_version";
    }

    public static String getRegion() {
        return app.main.getApplicationContext().getResources().getConfiguration().locale.getCountry();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return "known_version";
    }

    public static String getMin() {
        return "None";
    }
    /**
     * Any exception from launching, such as no matching activity, is caught and dropped, so the
     * caller keeps running.
     */
    public static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch(Exception e) {}
    }

    /**
     * Holds App weakly so a queued message does not keep the App alive. Messages that arrive after
     * it is collected are dropped.
     */
    static class AppHandler extends Handler {
        WeakReference<App> handler;

        AppHandler(App h) {
            handler = new WeakReference<App>(h);
        }

        @Override
        public void handleMessage(Message msg) {
            App h = handler.get();
            if (h != null)
                h.handleMessage(msg);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs App,
     * so every posted message runs there.
     */
    AppHandler aHandler = new AppHandler(this);
    /**
     * Lets engine calls from any thread hand work to the handler's thread, where the views and
     * dialogs are touched.
     */
    public void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        aHandler.sendMessage(msg);
    }

    /**
     * Open requests carry the hint. On close, the same argument carries the typed text that
     * _showEditText passes to the engine.
     */
    static void showEditText(boolean open, String hint) {
        //native
        app.sendMessage(open?HANDLER_OPEN_IME_KEYBOARD:HANDLER_CLOSE_IME_KEYBOARD, hint);
    }

    public static final int HANDLER_VIDEO_INIT	= 15;
    public static final int HANDLER_VIDEO_SHOW	= 16;
    public static final int HANDLER_ACTIVITYINDICATOR	= 7;
    public static final int HANDLER_BANNER_SHOW	= 13;
    public static final int HANDLER_INTERSTITIAL		= 14;
    public static final int HANDLER_OPEN_IME_KEYBOARD		= 2;
    public static final int HANDLER_REOPEN_IME_KEYBOARD		= 3;
    public static final int HANDLER_CLOSE_IME_KEYBOARD		= 4;
    public static final int HANDLER_IAP_SEARCH		= 5;
    public static final int HANDLER_IAP_PURCHASE		= 6;
    public static final int HANDLER_KILLACTIVITY		= 8;
    public static final int HANDLER_ALERTVIEW		= 9;
    /**
     * Each string case casts obj to String. The indicator and banner codes must also carry a
     * decimal integer string, or parseInt throws.
     */
    public void handleMessage(Message msg) {
        String str;

        switch(msg.what) {
            case HANDLER_OPEN_IME_KEYBOARD:
                str = (String)msg.obj;
                _showEditText(true, str);
                break;
            case HANDLER_CLOSE_IME_KEYBOARD:
                str = (String)msg.obj;
                _showEditText(false, str);
                break;
            case HANDLER_IAP_SEARCH:
                str = (String)msg.obj;
                main.storeSearch(str);
                break;
            case HANDLER_IAP_PURCHASE:
                str = (String)msg.obj;
                main.popPurchaseDlg(str);
                break;
            case HANDLER_ACTIVITYINDICATOR:
                str = (String)msg.obj;
                int cmd = Integer.parseInt(str);
                app._showActivityIndicator(cmd);
                break;
            case HANDLER_ALERTVIEW:
                str = (String)msg.obj;
                app._showAlertView(str);
                break;
            case HANDLER_KILLACTIVITY:
                main.killActivity();
                break;
            case HANDLER_BANNER_SHOW:
                str = (String)msg.obj;
                app._showBannerView(Integer.parseInt(str));
                break;
            case HANDLER_INTERSTITIAL:
                app._showInterstitial();
                break;
            case HANDLER_VIDEO_INIT:
                str = (String)msg.obj;
                app._initAdmob(str);
                break;
            case HANDLER_VIDEO_SHOW:
                app._showVideo();
                break;
        }
    }

    /**
     * admob
     */
    static void initAdmob(String id) {
        //native
        app.sendMessage(HANDLER_VIDEO_INIT, id);
    }
    /**
     * Runs on the handler thread. Every later ad call goes to the object built here.
     */
    void _initAdmob(String id) {
        admob = new iAdmob(id);
    }

    /**
     * Requests are dropped silently until admob exists. True is encoded as "1" and false as "0",
     * and the handler parses them back to 1 or 0.
     */
    static void showBannerView(boolean b) {
        //native
        if(app.admob != null) {
            app.sendMessage(HANDLER_BANNER_SHOW, b?"1":"0");
        }
    }
    /**
     * Runs only for messages posted after the null check in showBannerView.
     */
    void _showBannerView(int b) {
        admob.showBannerView(b);
    }

    /**
     * Reports false while no ad object exists; otherwise it asks that object directly on the
     * calling thread.
     */
    static boolean isAvailInterstitial() {
        return (app.admob != null) ? app.admob.isAvailInterstitial() : false;
    }

    static void showInterstitial() {
        //native
        if(app.admob != null) {
            app.sendMessage(HANDLER_INTERSTITIAL, null);
        }
    }
    void _showInterstitial() {
        admob.showInterstitial();
    }

    /**
     * Returns false without posting when no ad object exists or it reports nothing available. True
     * means the request was queued, not that the video played.
     */
    static boolean showVideo() {
        //native
        if(!isAvailVideo()) return false;
        app.sendMessage(HANDLER_VIDEO_SHOW, null);
        return true;
    }
    void _showVideo() {
        admob.showVideo();
    }

    static boolean isAvailVideo() {
        return (app.admob != null) ? app.admob.isAvailable() : false;
    }

    static boolean isPlayingVideo() {
        return (app.admob != null) ? app.admob.isPlayingVideo() : false;
    }

    public void pauseAdmob(boolean b) {
        if(admob != null) admob.pause(b);
    }

    public void freeAdMob() {
    }

    /**
     * Built with the activity as context and kept GONE until an open request arrives.
     */
    void setEditText(RelativeLayout layout) {
        edit = new TextField(main);
        layout.addView(edit);
        edit.setVisibility(View.GONE);
    }

    /**
     * Single-line input styled as a translucent white bar. It accepts only ASCII letters and
     * digits, at most 14 characters, and Done or Back hand the text to the engine.
     */
    class TextField extends AppCompatEditText {
        public TextField(Context context) {
            super(context);
            setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
            setBackgroundColor( Color.WHITE );
            setTextSize( 20 );
            setTextColor( Color.BLACK );
            setHintTextColor(Color.GRAY);
            setAlpha(0.7f);
            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen editor.
            // The Done action is handled by editorActionListener.
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            setOnEditorActionListener( editorActionListener );
            addTextChangedListener(textWatcher);
            setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Tests the whole inserted chunk, so a paste holding one
                                // disallowed character is rejected entirely.
                                boolean isValid = Pattern.compile("^[a-zA-Z0-9]+$").matcher(source).matches();
                                if (!isValid) {
                                    // Deletions arrive as an empty source, which fails the pattern
                                    // but shows no toast. Returning empty then leaves the deletion
                                    // as it was.
                                    if (source.length() > 0) {
                                        if (toastFilter != null) toastFilter.cancel();
                                        // The warning text shown is the field's current hint.
                                        toastFilter = Toast.makeText(main, edit.getHint(), Toast.LENGTH_SHORT);
                                        toastFilter.show();
                                    }
                                    return "";
                                }
                                // Null keeps the source unchanged. The length filter after this
                                // one then caps the total at 14 characters.
                                return null;
                            }
                        },
                        new InputFilter.LengthFilter(14)
                });
        }

        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // With nothing typed, Done is consumed, so the field and keyboard stay open.
                    if(edit.getText().toString().length() == 0) return true;
                    // Posts a close request whose string argument is the typed text, which
                    // _showEditText then sends to the engine.
                    App.showEditText(false, edit.getText().toString());
                }
                // Returning false lets the default Done handling run as well.
                return false;
            }
        };
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is swallowed on an empty field, so the keyboard is not dismissed without
                // input.
                if(edit.getText().toString().length() == 0) return true;
                App.showEditText(false, edit.getText().toString());
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Does nothing unless the field is open. True hides the field and keyboard; false reshows them
     * after 500 ms. keyboard is not changed here, so the field still counts as open afterward.
     */
    public void checkKeyboard(boolean show) {
        if (keyboard == false)
            return;

        if (show == true) {
            edit.setVisibility(View.GONE);
            edit.clearFocus();
            InputMethodManager im = (InputMethodManager) (main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } else {
            // Posted to the current thread's looper and run 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    edit.setVisibility(View.VISIBLE);
                    edit.requestFocus();

                    InputMethodManager im = (InputMethodManager) (main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 500);
        }
    }

    void _showEditText(boolean open, String hint) {
        if (open == false) {
            // The engine receives the text first, as bytes in the platform default charset, before
            // the field is hidden.
            Native.textFieldCB(hint.getBytes());

            edit.setVisibility(View.GONE);
            edit.clearFocus();
            InputMethodManager im = (InputMethodManager) (main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            keyboard = false;
        } else {
            // Each open starts from an empty field showing the caller's hint.
            edit.setText( "" );
            edit.setHint( hint );
            edit.setVisibility(View.VISIBLE);
            edit.requestFocus();

            InputMethodManager im = (InputMethodManager) (main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which the close
            // path does with hideSoftInputFromWindow.
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            keyboard = true;
        }
    }

    public static void showActivityIndicator(int cmd) {
        // Any nonzero cmd becomes "1". The handler parses it back and shows the spinner only for
        // nonzero.
        app.sendMessage(HANDLER_ACTIVITYINDICATOR, cmd == 0 ? "0" : "1");
    }

    public static void killActivity() {
        app.sendMessage(HANDLER_KILLACTIVITY, null);
    }

    ProgressBar indicator = null;
    /**
     * Creates the centred spinner once; later calls only toggle its visibility.
     */
    private void _showActivityIndicator(int cmd) {
        if (indicator == null) {
            indicator = new ProgressBar(main);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            indicator.setLayoutParams(p);
            layout.addView(indicator);
        }
        indicator.setVisibility(cmd == 0 ? View.GONE : View.VISIBLE);
    }

    public static void addLocalNotification(int date, String text, String name) {
        return;
    }

    /**
     * Reuses one Paint whose size is fontSize times deviceFontRate. The size is reset on every
     * call, so an earlier caller's size does not carry over.
     */
    Paint getPaint(float fontSize) {
        if(_p == null) {
            _p = new Paint();
            _p.setTypeface(Typeface.SERIF);
            _p.setAntiAlias(true);
            _p.setColor(0xffffffff);
            _c = new Canvas();

            _p.setTextSize(30.0f);
            // Calibration: the rate is 259 divided by this sample's width at size 30. If the
            // sample measures 300 px, fontSize 20 draws at about 17.3.
            float w = _p.measureText("가나다 가나다 가나다");
            deviceFontRate = 259.0f / w;
        }
        _p.setTextSize(fontSize * deviceFontRate);
        return _p;
    }

    /**
     * Points the shared canvas at the given bitmap. It works only after getPaint has created _c.
     */
    Canvas getCanvas(Bitmap b) {
        _c.setBitmap(b);
        return _c;

    }
    static byte[] createStringData(float maxWidth, float fontSize, String str, int align, int height, int edgeFlag) {
        return app._createStringData(maxWidth, fontSize, str, align, height, edgeFlag);
    }
    /**
     * Returns the size from the most recent createStringData call, so read it after that call.
     */
    static float getStringWidth() {
        return app.stringWidth;
    }
    static float getStringHeight() {
        return app.stringHeight;
    }
    float stringWidth;
    float stringHeight;

    /**
     * Splits str on newlines, measures the widest line and draws every line into an ARGB bitmap
     * sized up to powers of two, optionally with a black outline. It returns the pixels as RGBA
     * bytes, and stringWidth and stringHeight keep the unpadded size.
     */
    byte[] _createStringData(float maxWidth, float fontSize, String str, int align, int height, int edgeFlag) {
        String ret = str;
        // A string of n characters holds at most n newlines, so n+1 slots cover every line. A
        // trailing newline yields a final empty line.
        String[] strlist = new String[str.length() + 1]; // one line more than the line breaks
        int numstr = 0;

        /* split str>strlist */
        while (true) {
            int idx = ret.indexOf('\n');
            if (idx == -1) {
                strlist[numstr++] = ret;
                break;
            }
            strlist[numstr++] = ret.substring(0, idx);
            ret = ret.substring(idx + 1);
        }
        /* calc size, base pos */
        Paint p = getPaint(fontSize);
        Rect rect = new Rect();
        float w = 0;
        float x, y = 0;
        for (int i = 0; i < numstr; i++) {
            p.getTextBounds(strlist[i], 0, strlist[i].length(), rect);
            // Left plus right estimates the drawn width, including the left bearing.
            x = rect.left + rect.right;
            if (x > w) w = x;
            // Baseline of the first line, centring the ascent-to-descent span in a band fontSize
            // high. With fontSize 20, ascent -18 and descent 5, it is 10 + 6.5 = 16.5.
            if (i == 0) y = fontSize / 2 - (p.ascent() + p.descent()) / 2;
        }
        // Lines with no ink, such as all-empty text, fall back to maxWidth for the width.
        if(w == 0) w = maxWidth;
        int lineskip = (int)fontSize;
        // Each line advances by height, which is raised to at least the font size.
        if (height < lineskip) height = lineskip;
        stringWidth = w + 0.5f;
        // Example: three lines at height 24 give 72.5; adding 2 for edging gives 74.5, which is
        // truncated to 74 and padded by nextPOT to 128.
        stringHeight = numstr * height + 0.5f;

        if(edgeFlag != 0) {
            // edging
            stringWidth += 2;
            stringHeight += 2;
        }
        // get canvas
        int bmWidth = nextPOT((int)stringWidth);
        int bmHeight = nextPOT((int)stringHeight);
        Bitmap b = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas c = getCanvas(b);

        for (int i = 0; i < numstr; i++) {
            p.getTextBounds(strlist[i], 0, strlist[i].length(), rect);
            x = rect.left + rect.right;
            if (align == -1) // right
                x = w - x;
            else if (align == 0) // left
                x = 0;
            else x = w / 2 - x / 2;

            if(edgeFlag != 0) {
                // Shifts the line one pixel right and down. y keeps this shift, so it grows by one
                // for each outlined line on top of height.
                x += 1;
                y += 1;
                // _p is the same Paint object as p, so the colour and stroke set here style the
                // outline drawn next.
                _p.setColor(0xff000000);
                _p.setStyle(Paint.Style.STROKE);
                _p.setStrokeWidth(6);
// draw larger text on under
                c.drawText(strlist[i], x, y, p);
            }

// draw text on top
            _p.setColor(0xffffffff);
            // Restoring fill and white before the second draw puts solid text over the 6-pixel
            // black stroke.
            _p.setStyle(Paint.Style.FILL);
            c.drawText(strlist[i], x, y, p);
            // y is computed only for the first line; each later line sits height pixels lower.
            y += height;
        }

        // to byte
        int pixelCount = bmWidth * bmHeight;
        int[] pixel = new int[pixelCount];
        b.getPixels( pixel, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        byte[] data = new byte[pixelCount * 4];
        for (int i = 0; i < pixelCount; i++) {
            // Reorders ARGB ints into R, G, B, A bytes, so 0x80FF0000 becomes FF 00 00 80. The
            // shift is arithmetic, but the byte cast keeps only the low eight bits.
            data[i * 4 + 3] = (byte) ((pixel[i] & 0xff000000) >> 24);
            data[i * 4 + 0] = (byte) ((pixel[i] & 0x00ff0000) >> 16); // R
            data[i * 4 + 1] = (byte) ((pixel[i] & 0x0000ff00) >> 8 ); // G
            data[i * 4 + 2] = (byte) ((pixel[i] & 0x000000ff) ); // B
        }
        // The pixels are already copied, so the bitmap's memory is released before returning.
        b.recycle();
        return data;
    }

    static void showAlertView(String str) {
        app.sendMessage(HANDLER_ALERTVIEW, str);
    }
    /**
     * Takes tab-separated fields: title, message, then up to three button labels, whose clicks
     * report 0, 1 or 2 to the engine.
     */
    void _showAlertView(String str) {
        String ret = str;
        String[] strlist = new String[5];
        int numstr = 0;

        /* split str>strlist */
        while (true) {
            int idx = ret.indexOf('\t');
            if (idx == -1) {
                // The last field is stored without incrementing, so numstr ends equal to the
                // number of tabs.
                strlist[numstr] = ret;
                break;
            }
            strlist[numstr++] = ret.substring(0, idx);
            ret = ret.substring(idx + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(app.main);
        // Not cancelable, so back presses and outside touches do not dismiss the dialog.
        builder.setTitle(strlist[0])
                .setMessage(strlist[1])
                .setCancelable(false);

        // After this, numstr is the button count. "T\tM\tOK\tNo" has three tabs, giving 2, so
        // positive and neutral buttons are added.
        numstr -= 1;
        if(numstr != 0) {
            builder.setPositiveButton(strlist[2],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Native.alertViewCB(0);
                        }
                    });
            if(numstr > 1) {
                builder.setNeutralButton(strlist[3],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Native.alertViewCB(1);
                            }
                        });
            }
            if(numstr > 2) {
                builder.setNegativeButton(strlist[4],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Native.alertViewCB(2);
                            }
                        });
            }
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rounds up to a power of two by spreading the highest set bit of x-1 into all lower bits. 100
     * becomes 99, then 127, then 128; 128 stays 128, and 0 returns 0.
     */
    static int nextPOT(int x) {
        x = x - 1;
        x = x | (x >> 1);
        x = x | (x >> 2);
        x = x | (x >> 4);
        x = x | (x >> 8);
        x = x | (x >>16);
        return x + 1;
    }
}
