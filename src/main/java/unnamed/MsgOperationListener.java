package unnamed;

import com.sd.quantum.email.table.LocalQuickMsg;

/**
 * A tap on a quick phrase's action (edit, delete) in its list.
 */
public interface MsgOperationListener {
    void onOperate(LocalQuickMsg msg, int type);
}
