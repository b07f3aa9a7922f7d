/*
 * A form panel that shows up to three text inputs, one or two action buttons, an optional
 * terms-and-privacy row and an optional custom layout, configured from XML attributes or later
 * from a ViewData object. Each configuration path stores its values in fields and in the
 * viewItemDatas list and then calls initViewDataInner, which rebuilds the whole panel from that
 * state. The inputs are built per item type with their own filters and key rules and placed into
 * three fixed frame slots. Callers then read and write inputs by 1-based position, and get clicks
 * through listener fields that are read only when a click happens.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.region.RegionFragment;
import com.zego.videoconference.business.activity.web.WebViewActivity;
import com.zego.videoconference.custom.NoUnderLineSpan;
import com.zego.videoconference.custom.ZegoLinkMovementMethod;
import com.zego.videoconference.custom.ZegoTextWatcher;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ZegoContentView extends ConstraintLayout {

    /**
     * Log tag; nothing shown here reads it.
     */
    private static final String TAG = "ZegoContentView";

    private TextView subTitle;
    private TextView describe;
    /**
     * The three fixed slots, in order, for items 1 to 3. Every position-based accessor maps
     * position p to itemList[p - 1].
     */
    protected FrameLayout[] itemList;
    private FrameLayout customLayout;
    private Button submit;
    private TextView submit2;

    private ItemClickListener submitClickListener;
    private ItemClickListener submitClickListener2;
    private ItemClickListener descClickListener;

    /**
     * Layout resource id for the custom area. A value of 0 means no custom layout, so the
     * generated input items are used instead.
     */
    private int customContent;
    private String describeText;
    private String subTitleText;
    private String submitText;
    private String submitText2;
    /**
     * When true, the submit button starts disabled and text watchers tied to the visible inputs
     * are attached to it.
     */
    private boolean checkEmpty;
    /**
     * One of the SERVICE_* modes. It decides whether the terms row and its checkbox are shown and
     * whether the checkbox is passed to the watchers.
     */
    private int service;

    /**
     * Watchers kept in fields so that the next rebuild can detach them before new ones are
     * created.
     */
    private TextWatcher watcher1;
    private TextWatcher watcher2;
    private TextWatcher watcher3;

    /**
     * Item descriptions in slot order. The rebuild indexes itemList with each list index, so the
     * list must never hold more than three entries.
     */
    protected List<ViewItemData> viewItemDatas = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Caps the text at 50 characters. It then rejects the whole inserted chunk if it contains any
     * character in the U+4E00 to U+9FA5 range. For example, pasting "ab" followed by one such
     * character inserts nothing at all, not just "ab".
     */
    private InputFilter emailFilter = new InputFilter.LengthFilter(50) {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence sequence = super.filter(source, start, end, dest, dstart, dend);
            String check = "^.*[\\u4E00-\\u9FA5]+.*$";
            boolean isMatch = Pattern.matches(check, source.toString());
            // Returning an empty sequence replaces the insertion with nothing, so the length
            // filter's result is thrown away.
            if (isMatch) {
                return "";
            }
            return sequence;
        }
    };


    private View serviceLayout;
    private TextView mServiceTextView;
    private CheckBox checkBox;



    /**
     * Service row modes. HIDE hides the row. CHECK shows the checkbox and its text. The two
     * NOCHECK modes show only the text, each with its own string.
     */
    public static final int SERVICE_HIDE = 0;
    public static final int SERVICE_CHECK = 1;
    public static final int SERVICE_BIND_NOCHECK = 2;
    public static final int SERVICE_REGISTER_NOCHECK = 3;



    public static final int TYPE_CLEAR = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_PWD = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_ACCOUNT = 4;
    /**
     * Lint-only constraint on item type ints. With SOURCE retention it has no effect at runtime.
     */
    @IntDef({TYPE_CLEAR,TYPE_PHONE,TYPE_PWD,TYPE_EMAIL,TYPE_ACCOUNT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType{

    }

    public ZegoContentView(Context context) {
        this(context, null);
    }

    public ZegoContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZegoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * The layout is inflated with attachToRoot set to true, so the returned view is this panel
     * itself and every lookup below searches its children.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.zego_content_view, this, true);
        subTitle = view.findViewById(R.id.modify_data_subtitle);
        describe = view.findViewById(R.id.modify_data_describe);
        // The listener field is read at click time, so setDescClickListener works even when it is
        // called after construction.
        describe.setOnClickListener(v -> {
            ItemClickListener listener = descClickListener;
            if (listener != null) {
                listener.onClick(describe);
            }
        });
        FrameLayout layout1 = view.findViewById(R.id.modify_data_item1);
        FrameLayout layout2 = view.findViewById(R.id.modify_data_item2);
        FrameLayout layout3 = view.findViewById(R.id.modify_data_item3);
        itemList = new FrameLayout[]{layout1, layout2, layout3};
        customLayout = view.findViewById(R.id.modify_data_custom);
        submit = view.findViewById(R.id.modify_data_submit);
        submit2 = view.findViewById(R.id.modify_data_submit2);

        serviceLayout = view.findViewById(R.id.modify_data_service);
        checkBox = view.findViewById(R.id.login_register_checkbox);
        mServiceTextView = view.findViewById(R.id.login_register_service_item);
        // Needed for the replacement link spans set in initServiceWidget to react to taps.
        mServiceTextView.setMovementMethod(new ZegoLinkMovementMethod());

        // Only attributes actually present in XML are visited by getIndexCount and getIndex.
        // Missing ones keep the field defaults: for example TYPE_CLEAR, a max length of -1 and
        // textVisible false for each item.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZegoContentView);
        int len = typedArray.getIndexCount();
        ViewItemData itemData1 = new ViewItemData();
        ViewItemData itemData2 = new ViewItemData();
        ViewItemData itemData3 = new ViewItemData();
        for (int i = 0; i < len; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.ZegoContentView_subTitleText:
                    subTitleText = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_checkEmpty:
                    checkEmpty = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.ZegoContentView_describeText:
                    describeText = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_submitText:
                    submitText = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_submitText2:
                    submitText2 = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_customContent:
                    customContent = typedArray.getResourceId(attr, 0);
                    break;
                case R.styleable.ZegoContentView_textVisible1:
                    itemData1.textVisible = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.ZegoContentView_textMaxLength1:
                    itemData1.textMaxLength = typedArray.getInt(attr, -1);
                    break;
                case R.styleable.ZegoContentView_textType1:
                    itemData1.textType = typedArray.getInt(attr, TYPE_CLEAR);
                    break;
                case R.styleable.ZegoContentView_texthint1:
                    itemData1.texthint = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_text1:
                    itemData1.text = typedArray.getString(attr);
                    break;

                case R.styleable.ZegoContentView_textVisible2:
                    itemData2.textVisible = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.ZegoContentView_textMaxLength2:
                    itemData2.textMaxLength = typedArray.getInt(attr, -1);
                    break;
                case R.styleable.ZegoContentView_textType2:
                    itemData2.textType = typedArray.getInt(attr, TYPE_CLEAR);
                    break;
                case R.styleable.ZegoContentView_texthint2:
                    itemData2.texthint = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_text2:
                    itemData2.text = typedArray.getString(attr);
                    break;

                case R.styleable.ZegoContentView_textVisible3:
                    itemData3.textVisible = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.ZegoContentView_textMaxLength3:
                    itemData3.textMaxLength = typedArray.getInt(attr, -1);
                    break;
                case R.styleable.ZegoContentView_textType3:
                    itemData3.textType = typedArray.getInt(attr, TYPE_CLEAR);
                    break;
                case R.styleable.ZegoContentView_texthint3:
                    itemData3.texthint = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_text3:
                    itemData3.text = typedArray.getString(attr);
                    break;
                case R.styleable.ZegoContentView_service:
                    service = typedArray.getInt(attr, SERVICE_HIDE);
                    break;
            }
        }
        // The array must be recycled once all values have been read. Any later access would be
        // invalid.
        typedArray.recycle();
        // All three items are always added, even hidden ones. That is why getItemCount reports 3
        // after XML inflation.
        viewItemDatas.add(itemData1);
        viewItemDatas.add(itemData2);
        viewItemDatas.add(itemData3);
        initViewDataInner();
    }

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];

    /**
     * Rebuilds the panel from the current fields. It runs at construction, after removeItem and
     * after inflateViews, so any earlier views in the slots are discarded and replaced.
     */
    private void initViewDataInner() {
        subTitle.setText(subTitleText);
        describe.setText(describeText);
        submit.setText(submitText);
        // Only in the generated-items path is the service row configured. The custom path hides it
        // instead.
        if (customContent == 0) {
            initServiceWidget();
            customLayout.setVisibility(GONE);
            // All slots are cleared and hidden first. A slot with no matching item data, such as
            // slot 3 after one removeItem, therefore stays empty and gone.
            for (int i = 0; i < itemList.length; i++) {
                FrameLayout frameLayout = itemList[i];
                frameLayout.removeAllViews();
                frameLayout.setVisibility(GONE);
            }
            for (int i = 0; i < viewItemDatas.size(); i++) {
                FrameLayout frameLayout = itemList[i];
                EditText editView = initItems(viewItemDatas.get(i));
                // A phone input comes back as the edit text nested inside its inflated row. The
                // whole row is added so the region prefix appears too. Other types have no parent
                // and are added directly.
                if (editView != null) {
                    View parent = (View) editView.getParent();
                    if (parent != null) {
                        ViewGroup viewGroup = (ViewGroup) parent;
                        frameLayout.addView(viewGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        frameLayout.addView(editView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                }
                if (viewItemDatas.get(i).textVisible) {
                    frameLayout.setVisibility(VISIBLE);
                } else {
                    frameLayout.setVisibility(GONE);
                }
            }
            // The fields are taken from slots after they become visible, so getItem returns null
            // for hidden slots.
            if (checkEmpty) {
                // Slot 1 must be visible whenever checkEmpty is set. Every branch below attaches a
                // watcher to editText1.
                EditText editText1 = getItem(1);
                if (editText1 != null) {
                    editText1.removeTextChangedListener(watcher1);
                }
                EditText editText2 = getItem(2);
                if (editText2 != null) {
                    editText2.removeTextChangedListener(watcher2);
                }
                EditText editText3 = getItem(3);
                if (editText3 != null) {
                    editText3.removeTextChangedListener(watcher3);
                }
                // Wiring follows the highest visible slot. Each field's watcher is given the other
                // fields, plus the checkbox in SERVICE_CHECK mode, and the submit button. For
                // example, with two visible items in SERVICE_CHECK mode, editText1 gets a watcher
                // built from editText2, the checkbox and submit, and editText2 gets one built from
                // editText1.
                if (viewItemDatas.size() > 2 && viewItemDatas.get(2).textVisible) {
                    if (service == SERVICE_CHECK) {
                        watcher1 = new ZegoTextWatcher(editText2, editText3, checkBox, submit);
                        watcher2 = new ZegoTextWatcher(editText1, editText3, checkBox, submit);
                        watcher3 = new ZegoTextWatcher(editText1, editText2, checkBox, submit);
                    } else {
                        watcher1 = new ZegoTextWatcher(editText2, editText3, submit);
                        watcher2 = new ZegoTextWatcher(editText1, editText3, submit);
                        watcher3 = new ZegoTextWatcher(editText1, editText2, submit);
                    }
                    editText1.addTextChangedListener(watcher1);
                    editText2.addTextChangedListener(watcher2);
                    editText3.addTextChangedListener(watcher3);
                } else if (viewItemDatas.size() > 1 && viewItemDatas.get(1).textVisible) {
                    if (service == SERVICE_CHECK) {
                        watcher1 = new ZegoTextWatcher(editText2, checkBox, submit);
                        watcher2 = new ZegoTextWatcher(editText1, checkBox, submit);
                    } else {
                        watcher1 = new ZegoTextWatcher(editText2, submit);
                        watcher2 = new ZegoTextWatcher(editText1, submit);
                    }
                    editText1.addTextChangedListener(watcher1);
                    editText2.addTextChangedListener(watcher2);
                } else {
                    if (service == SERVICE_CHECK) {
                        watcher1 = new ZegoTextWatcher(checkBox, submit);
                    } else {
                        watcher1 = new ZegoTextWatcher(submit);
                    }
                    editText1.addTextChangedListener(watcher1);
                }
                // Submit starts disabled in this mode. Only the watchers attached above are given
                // the button here.
                submit.setEnabled(false);
            } else {
                submit.setEnabled(true);
            }
        } else {
            // Custom content replaces the generated items entirely. The item data are kept but
            // ignored, and submit is left enabled.
            customLayout.setVisibility(VISIBLE);
            customLayout.removeAllViews();
            LayoutInflater.from(getContext()).inflate(customContent, customLayout, true);
            for (int i = 0; i < itemList.length; i++) {
                FrameLayout frameLayout = itemList[i];
                frameLayout.removeAllViews();
                frameLayout.setVisibility(GONE);
            }
            serviceLayout.setVisibility(GONE);
            submit.setEnabled(true);
        }
        // As with the description, the listener is read at click time, so it can be set after
        // construction.
        submit.setOnClickListener(v -> {
            ItemClickListener listener = submitClickListener;
            if (listener != null) {
                listener.onClick(v);
            }
        });
        // The second button appears only when submitText2 has content. It can only come from XML,
        // and inflateViews never resets it.
        if (ZegoJavaUtil.strHasContent(submitText2)) {
            submit2.setVisibility(VISIBLE);
            submit2.setText(submitText2);
            submit2.setOnClickListener(v -> {
                ItemClickListener listener2 = submitClickListener2;
                if (listener2 != null) {
                    listener2.onClick(v);
                }
            });
        } else {
            submit2.setVisibility(GONE);
            submit2.setText("");
        }
    }

    /**
     * Sets the row's visibility and text for the current mode. It then replaces every URLSpan in
     * the text with a NoUnderLineSpan that opens the matching page inside the app.
     */
    private void initServiceWidget() {
        if (service == SERVICE_HIDE) {
            serviceLayout.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            mServiceTextView.setVisibility(View.GONE);
        } else if (service == SERVICE_CHECK) {
            serviceLayout.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            mServiceTextView.setVisibility(View.VISIBLE);
            mServiceTextView.setText(R.string.privacy_service_item_check);
        } else if (service == SERVICE_BIND_NOCHECK) {
            serviceLayout.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            mServiceTextView.setVisibility(View.VISIBLE);
            mServiceTextView.setText(R.string.privacy_service_bind_nocheck);
        } else if (service == SERVICE_REGISTER_NOCHECK) {
            serviceLayout.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            mServiceTextView.setVisibility(View.VISIBLE);
            mServiceTextView.setText(R.string.privacy_service_register_nocheck_a);
        }
        // The cast requires the text to be a SpannableString. It also runs in SERVICE_HIDE mode,
        // where the text is whatever the layout set.
        SpannableString spannableString = (SpannableString) mServiceTextView.getText();
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length() - 1, URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            String url = urlSpan.getURL();
            int start = spannableString.getSpanStart(urlSpan);
            int end = spannableString.getSpanEnd(urlSpan);
            spannableString.removeSpan(urlSpan);
            String link;
            String title;
            // A span whose URL equals the fixed terms address opens the service protocol link.
            // Every other span opens the privacy policy link. Both link and title are read now and
            // captured, not looked up again at tap time.
            if (url.equals("https://www.product.example/terms")) {
                link = ZegoPreferenceManager.getInstance().getServiceProtocolLink();
                title = getContext().getString(R.string.about_terms);
            } else {
                link = ZegoPreferenceManager.getInstance().getPrvacyPolicyLink();
                title = getContext().getString(R.string.about_privacy);
            }
            NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan(url);
            noUnderLineSpan.setListener((view) -> {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", link);
                intent.putExtra("title", title);
                getContext().startActivity(intent);
                // The slide animation is applied to the current activity, which comes from the
                // application object rather than from this view's context.
                VideoConferenceApplication.getAppApplication().getCurrentActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });
            // The new span covers the same start and end as the removed one, so the tappable text
            // range does not change.
            spannableString.setSpan(noUnderLineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Passes when the row is gone, or when it is visible and the checkbox is checked. An INVISIBLE
     * row fails. In the NOCHECK modes the row is visible but the checkbox is hidden, so the result
     * depends on that hidden checkbox's state.
     */
    public boolean isCheckBoxPassed() {
        return serviceLayout.getVisibility() == View.GONE || (serviceLayout.getVisibility() == View.VISIBLE && checkBox.isChecked());
    }


    public TextView getDescribe() {
        return describe;
    }

    public TextView getSubmitButton() {
        return submit;
    }

    public TextView getSubmitButton2() {
        return submit2;
    }

    /**
     * Returns null when pos is outside 1 to 3, when the slot is hidden or when it holds no edit
     * text.
     */
    public String getItemText(int pos) {
        EditText editView = getItem(pos);
        if (editView == null) {
            return null;
        }
        return editView.getText().toString();
    }

    /**
     * Only a phone row contains a region_prefix view. For other types the edit text's parent is
     * the slot itself and the result is null.
     */
    public String getItemPrefixText(int pos) {
        EditText editView = getItem(pos);
        if (editView == null) {
            return null;
        }
        ViewGroup group = (ViewGroup) editView.getParent();
        TextView textView = group.findViewById(R.id.region_prefix);
        return textView != null ? textView.getText().toString() : null;
    }

    /**
     * The cursor moves to the end only when the text is non-empty. Hidden or missing slots are
     * ignored silently.
     */
    public void setItemText(int pos, String text) {
        EditText editView = getItem(pos);
        if (editView != null) {
            editView.setText(text);
            if (ZegoJavaUtil.strHasContent(editView.getText().toString())) {
                editView.setSelection(editView.getText().length());
            }
        }
    }

    public void setItemPrefixText(int pos, String text) {
        TextView textView = getItemPrefix(pos);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Clears all three positions. Hidden slots are skipped by setItemText.
     */
    public void clearText() {
        setItemText(1, "");
        setItemText(2, "");
        setItemText(3, "");
    }

    /**
     * Positions are 1-based. The slot's direct children are searched, then one level below them,
     * which covers a bare edit text and a phone row. Any child that is not an edit text is cast to
     * ViewGroup, so slots must hold only edit texts or groups.
     */
    public EditText getItem(int pos) {
        int listPos = pos - 1;
        if (listPos < 0 || listPos > 2) {
            return null;
        }
        FrameLayout frameLayout = itemList[listPos];
        if (frameLayout.getVisibility() == GONE) {
            return null;
        }
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            View childView = frameLayout.getChildAt(i);
            if (childView instanceof EditText) {
                return (EditText) childView;
            }
            ViewGroup viewGroup = (ViewGroup) childView;
            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                childView = viewGroup.getChildAt(j);
                if (childView instanceof EditText) {
                    return (EditText) childView;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getItemPrefixText, but returns the view so callers can change it.
     */
    public TextView getItemPrefix(int pos) {
        EditText editView = getItem(pos);
        if (editView == null) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) editView.getParent();
        return viewGroup.findViewById(R.id.region_prefix);
    }

    /**
     * Counts item data entries, including hidden ones. It is not the number of visible inputs.
     */
    public int getItemCount() {
        return viewItemDatas.size();
    }

    /**
     * Removes the data entry at that list index and rebuilds, so later items shift down one slot.
     * For example, removing position 1 of three moves the old second item into slot 1. The
     * position must lie within the current list size, because List.remove throws otherwise.
     */
    public void removeItem(int pos) {
        int listPos = pos - 1;
        if (listPos < 0 || listPos > 2) {
            return;
        }
        viewItemDatas.remove(listPos);
        initViewDataInner();
    }

    /**
     * Replaces the item list and the three texts, then rebuilds. Resource id 0 maps to an empty
     * string. service, customContent and submitText2 keep their current values.
     */
    public void inflateViews(ViewData viewData) {
        this.viewItemDatas.clear();
        // addAll copies references, so the panel shares ViewItemData objects with the caller.
        // initItems later overwrites their textMaxLength.
        this.viewItemDatas.addAll(viewData.viewItemDatas);
        this.submitText = viewData.submitText == 0 ? "" : getContext().getString(viewData.submitText);
        this.subTitleText = viewData.subTitleText == 0 ? "" : getContext().getString(viewData.subTitleText);
        this.describeText = viewData.describeText == 0 ? "" : getContext().getString(viewData.describeText);
        this.checkEmpty = viewData.checkEmpty;
        initViewDataInner();
    }

    /**
     * Inflated without a parent so that the caller decides where the view is attached.
     */
    private ClearEditText generateClearEditText() {
        return (ClearEditText) layoutInflater.inflate(R.layout.widget_clear_edit_text, null, false);
    }

    /**
     * Returns the inner edit text. Its parent is the inflated row, which the rebuild adds to the
     * slot. The prefix starts from the last saved region code.
     */
    private ClearEditText generatePhoneEditText() {
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.widget_phone_input, null, false);
        ClearEditText editText = viewGroup.findViewById(R.id.phone_number_input);
        TextView textView = viewGroup.findViewById(R.id.region_prefix);
        textView.setText(SharedPreferencesUtil.getLastSelectedRegionCode());
        textView.setOnClickListener((v) -> {
            RegionFragment fragment = RegionFragment.newInstance();
            // On dismissal with a selection, the prefix shows "+" followed by the chosen phone
            // code, and that same value is saved for the next phone input.
            fragment.setOnDismissListener(() -> {
                if (fragment.getSelectedItem() != null) {
                    textView.setText("+" + fragment.getSelectedItem().getPhoneCode());
                    SharedPreferencesUtil.setLastSelectedRegionCode("+" + fragment.getSelectedItem().getPhoneCode());
                }
            });
            // The picker opens only when the context is an AppCompatActivity. Otherwise the tap
            // does nothing.
            if (getContext() instanceof AppCompatActivity) {
                fragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), null);
            }
        });
        return editText;
    }

    private ClearEditText generatePwdEditText() {
        ClearEditText editText = generateClearEditText();
        // setKeyListener replaces the view's input type with the listener's. The raw input type is
        // therefore set again afterwards to keep the password variation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Accepts only ASCII digits and letters.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Hard cap of 16 characters, matching the textMaxLength that initItems records for
        // password items.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // Long press and text selection are turned off, so the field offers no selection actions.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        return editText;
    }

    private ClearEditText generateEmailEditText() {
        ClearEditText editText = generateClearEditText();
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        // Sets the shared email filter as the only filter. It covers both the 50-character cap and
        // the character-range rejection.
        editText.setFilters(new InputFilter[]{emailFilter});
        return editText;
    }

    /**
     * Account inputs are currently built exactly like email inputs.
     */
    private ClearEditText generateAccountEditText() {
        return generateEmailEditText();
    }

    /**
     * Returns null for a null or hidden item, so no view is added for it. Any textType outside 0
     * to 3 falls through to the account branch.
     */
    private EditText initItems(ViewItemData item) {
        EditText editText = null;
        if (item == null) {
            return editText;
        }
        if (item.textVisible) {
            if (item.textType == TYPE_CLEAR) {
                editText = generateClearEditText();
                // A positive maxLength adds a length filter. The default of -1 or 0 leaves plain
                // inputs unlimited.
                if (item.textMaxLength > 0) {
                    InputFilter filter = new InputFilter.LengthFilter(item.textMaxLength);
                    editText.setFilters(new InputFilter[]{filter});
                }
            } else if (item.textType == TYPE_PHONE) {
                editText = generatePhoneEditText();
                // For phone, password, email and account items, the recorded length is overwritten
                // with a fixed cap, changing the item data itself. Only the password and email
                // builders apply a matching filter. The phone builder applies none here.
                item.textMaxLength = 20;
            } else if (item.textType == TYPE_PWD) {
                editText = generatePwdEditText();
                item.textMaxLength = 16;
            } else if (item.textType == TYPE_EMAIL) {
                editText = generateEmailEditText();
                item.textMaxLength = 50;
            } else {
                editText = generateAccountEditText();
                item.textMaxLength = 50;
            }
            editText.setHint(item.texthint);
            // The text is set after the filters, so TextView runs it through them. For example, a
            // plain item with max length 6 and text "12345678" shows "123456".
            editText.setText(item.text);
        }
        return editText;
    }

    /**
     * Takes effect immediately, since the submit click handler reads this field on every click.
     */
    public void setSubmitClickListener(ItemClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    public void setSubmit2ClickListener(ItemClickListener submitClickListener) {
        this.submitClickListener2 = submitClickListener;
    }

    public void setDescClickListener(ItemClickListener descClickListener) {
        this.descClickListener = descClickListener;
    }

    /**
     * Configuration applied through inflateViews. The three texts are string resource ids, where 0
     * means empty text. Items are placed in the order they are added, at most three.
     */
    public static class ViewData {

        int describeText;
        int subTitleText;
        int submitText;
        boolean checkEmpty;
        List<ViewItemData> viewItemDatas = new ArrayList<>();

        public void addItemData(ViewItemData itemData) {
            viewItemDatas.add(itemData);
        }

        public void setSubmitText(int submitText) {
            this.submitText = submitText;
        }


        public void setCheckEmpty(boolean checkEmpty) {
            this.checkEmpty = checkEmpty;
        }

        public void setSubTitleText(int subTitleText) {
            this.subTitleText = subTitleText;
        }

        public void setDescribeText(int describeText) {
            this.describeText = describeText;
        }
    }


    /**
     * One input slot's settings. The defaults match an item left unconfigured in XML: plain type,
     * no length cap, hidden.
     */
    public static class ViewItemData {

        public int textType = TYPE_CLEAR;
        public int textMaxLength = -1;
        public String texthint;
        public String text;
        public boolean textVisible;
    }

    /**
     * Receives the clicked view: a submit button or the description.
     */
    public interface ItemClickListener {
        void onClick(View view);
    }
}
