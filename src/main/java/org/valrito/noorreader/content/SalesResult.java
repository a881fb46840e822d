/*
 * Carries one payment outcome: a status plus the product ids it covers. The ids array is sorted in
 * place on construction so containsId can binary-search it. PaymentStatus maps the numeric codes 1
 * to 4 to constants and to a localized message.
 */
package org.valrito.noorreader.content;

import java.util.Arrays;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public class SalesResult {
    public final PaymentStatus status;
    public final int[] ids;
    public int count;

    public SalesResult(int count, int[] ids, int messageId, PaymentStatus status) {
        this.status = status;
        this.ids = ids;
        this.count = messageId;
        if (ids != null) {
            Arrays.sort(ids);
        }
    }

    /**
     * Binary search is valid only because the constructor sorted ids; any non-negative index means
     * the id is present.
     */
    public boolean containsId(int id) {
        return Arrays.binarySearch(ids, id) >= 0;
    }

    public enum PaymentStatus {
        SUCCESSFUL(1, R.string.msg_payment_success),
        BANK_ERROR_CANCEL(2, R.string.msg_payment_bank_canceled),
        INOOR_CANCEL(3, R.string.msg_payment_inoor_canceled),
        APPLICATION_CANCEL(4, 0);
        private final int value;
        private final int messageResId;

        PaymentStatus(int value, int messageResId) {
            this.value = value;
            this.messageResId = messageResId;
        }

        /**
         * A linear scan over the constants; an unmatched code such as 5 returns null, so callers
         * must check.
         */
        public static PaymentStatus fromValue(int status) {
            for (PaymentStatus value : values()) {
                if (status == value.value)
                    return value;
            }
            return null;
        }

        /**
         * APPLICATION_CANCEL has resource id 0, so it gets an empty string instead of a resource
         * lookup.
         */
        public String getMessage() {
            if (messageResId > 0)
                return ReaderApp.appContext.getString(messageResId);
            else
                return "";
        }

        public int getValue() {
            return value;
        }
    }
}
