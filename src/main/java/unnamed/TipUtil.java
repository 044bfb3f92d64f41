package unnamed;

/**
 * Same as ToastUtil.show without a context.
 */
public class TipUtil {

    public static void show(String msg) {
        ToastUtil.show(msg);
    }
}
