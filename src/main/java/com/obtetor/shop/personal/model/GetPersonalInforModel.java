/*
 * Serializable holder for a member's account summary: name, id, points, deposit and cashback
 * balances, goods and store collect values, voucher and system-message counts, and
 * need_old_passwd. Money and collect values are strings, and the counts and need_old_passwd are
 * ints. toString prints every field.
 */
package com.obtetor.shop.personal.model;

import java.io.Serializable;

public class GetPersonalInforModel implements Serializable {
    public String member_name;
    public String member_id;
    public String member_points;
    public String available_predeposit; // 预存款可用金额
    public String cashback_amount; // 可用返现金额
    public String freeze_predeposit; // 预存款冻结金额
    public String goods_collect;
    public String store_collect;
    public int voucher_count;
    public int message_sys_count;
    public int need_old_passwd;
    /**
     * Fixed at 1, so Java serialization treats stored instances as compatible until this value
     * changes.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "GetPersonalInforModel [member_name=" + member_name + ", member_id=" + member_id + ", member_points="
                + member_points + ", available_predeposit=" + available_predeposit + ", freeze_predeposit="
                + freeze_predeposit + ", cashback_amount=" + cashback_amount + ", need_old_passwd=" + need_old_passwd
                + ", message_sys_count=" + message_sys_count + ", voucher_count=" + voucher_count
                + ", store_collect="
                + store_collect + ", goods_collect=" + goods_collect + "]";
    }

}
