/*
 * Carries an audit status code with a failure reason, an expiry date string, a limit text and a
 * show flag. Both constructors fill every field, and the four-argument form always sets is_show to
 * true. toString prints all five fields on one line.
 */
package com.elvivio.boluojie.entity;

import java.io.Serializable;

/**
 * Implements Serializable directly and declares no serialVersionUID, so the JVM derives one from
 * the class structure.
 */
public class RecommendInfo extends Entity implements Serializable {
    private int audit_status;
    private String fail_reason;
    private String expire_date;
    private String apply_limit_text;
    private boolean is_show;

    public RecommendInfo(int auditStatus, String failReason, String expireDate,String applyLimitText, boolean isShow) {
        this.audit_status = auditStatus;
        this.fail_reason = failReason;
        this.expire_date = expireDate;
        this.apply_limit_text = applyLimitText;
        this.is_show = isShow;
    }

    /**
     * Same as the five-argument constructor with isShow fixed to true. There is no no-argument
     * constructor, so an instance always starts with these four values supplied.
     */
    public RecommendInfo(int auditStatus, String failReason, String expireDate,String applyLimitText) {
        this.audit_status = auditStatus;
        this.fail_reason = failReason;
        this.expire_date = expireDate;
        this.apply_limit_text = applyLimitText;
        this.is_show = true;
    }

    public int getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(int audit_status) {
        this.audit_status = audit_status;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getApply_limit_text() {
        return apply_limit_text;
    }

    public void setApply_limit_text(String apply_limit_text) {
        this.apply_limit_text = apply_limit_text;
    }

    public boolean getIs_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and so is the boolean. For example, arguments (1,
        // "a", "b", "c") give RecommendInfo{audit_status=1, fail_reason='a', expire_date='b',
        // apply_limit_text='c', is_show='true'}, and a null string prints as 'null'.
        return "RecommendInfo{" +
                "audit_status=" + audit_status +
                ", fail_reason='" + fail_reason + '\'' +
                ", expire_date='" + expire_date + '\'' +
                ", apply_limit_text='" + apply_limit_text + '\'' +
                ", is_show='" + is_show + '\'' +
                '}';
    }
}
