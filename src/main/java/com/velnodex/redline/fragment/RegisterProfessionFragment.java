/*
 * Role-selection step of registration. Four image views act as a radio group: each tap redraws all
 * four so that one shows the selected image, and records the choice in flag. Tapping tv_right asks
 * for a choice when flag is 0; otherwise it writes ra.identity as flag minus 1 and opens a
 * confirmation dialog that names the role. Confirming there swaps RegisterInfoFragment into
 * ll_register_container.
 */
package com.velnodex.redline.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.redline.R;
import com.velnodex.redline.activity.RegisterActivity;
import com.velnodex.redline.base.BaseFragment;
import com.velnodex.redline.utils.ToastUtils;

public class RegisterProfessionFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_right;
    private TextView tv_title;
    /**
     * Hosting activity; it receives identity and serves as the dialog's context.
     */
    private RegisterActivity ra;

    private View view;
    /**
     * Radio-style images. After any tap on one of them, exactly one of the four shows
     * wjgc_radio_yse.
     */
    private ImageView iv_register_doc;
    private ImageView iv_register_pat;
    private ImageView iv_register_assistant;
    private ImageView iv_register_nurse;

    /**
     * 0 means nothing is chosen. 1 doc, 2 pat, 3 assistant, 4 nurse. tv_right maps it to ra.identity
     * as flag minus 1, for example nurse 4 gives 3.
     */
    private int flag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // container.
        view = inflater.inflate(R.layout.fragment_register_profession, null);

        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("身份选择");

        // The cast requires the hosting activity to be a RegisterActivity.
        ra = (RegisterActivity) getActivity();
        iv_register_doc = (ImageView) view.findViewById(R.id.iv_register_doc);
        iv_register_doc.setOnClickListener(this);
        iv_register_pat = (ImageView) view.findViewById(R.id.iv_register_pat);
        iv_register_pat.setOnClickListener(this);
        iv_register_assistant = (ImageView) view.findViewById(R.id.iv_register_assistant);
        iv_register_assistant.setOnClickListener(this);
        iv_register_nurse = (ImageView) view.findViewById(R.id.iv_register_nurse);
        iv_register_nurse.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Each case sets all four images rather than only the new and old ones, so the
            // previous selection never has to be remembered.
            case R.id.iv_register_doc:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                // flag changes only in these four cases; tv_right reads it but never resets it.
                flag = 1;
                break;
            case R.id.iv_register_nurse:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_yse);
                flag = 4;
                break;
            case R.id.iv_register_assistant:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                flag = 3;
                break;
            case R.id.iv_register_pat:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                flag = 2;
                break;
            case R.id.tv_right:
                // With no selection, nothing else happens: identity is left as it was and no
                // dialog opens.
                if (flag == 0) {
                    ToastUtils.toastShow(ra, "请选择身份");
                } else if (flag == 1){
                    // identity is written before the dialog opens. After a cancel it keeps this value
                    // until the next press of tv_right overwrites it.
                    ra.identity = 0;
                    ShowDialog(ra,"医生");
                }else if (flag == 2){
                    ra.identity = 1;
                    ShowDialog(ra,"公众");
                }else if (flag == 3){
                    ra.identity = 2;
                    ShowDialog(ra,"卫生员");
                }else if (flag == 4){
                    ra.identity = 3;
                    ShowDialog(ra,"护士");
                }
                break;
        }
    }
    /**
     * Only the positive button moves on, by passing RegisterInfoFragment to skip2FragmentWithoutBS
     * for ll_register_container. Cancel just closes the dialog and keeps the current selection and
     * identity.
     */
    private void ShowDialog(Context context, final String profession){
        // The builder uses the passed context, which every caller here gives as ra.
        AlertDialog.Builder build=new AlertDialog.Builder(context);
        build.setIcon(R.drawable.ico_important);
        build.setTitle("身份确定后无法修改");
        // The label is wrapped in double quotes inside the question; for example 医生 gives
        // 你选择的身份是"医生"确定吗？.
        build.setMessage("你选择的身份是"+"\""+profession+"\""+"确定吗？");
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new RegisterInfoFragment is created on each confirmation; the caller has
                // already written identity.
                RegisterInfoFragment rif=new RegisterInfoFragment();
                skip2FragmentWithoutBS(R.id.ll_register_container, rif);
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show() creates and displays the dialog in one call, and no reference to it is kept.
        build.show();
    }
}
