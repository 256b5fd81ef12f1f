/*
 * Reports the platform this build targets, which is always the fixed string "neoforge".
 */
package architectury_inject_pokebike_common_9797e6247b474a87bccb8742a17a1cd5_bb30f1dfd91b53febddfcb4e5ac6f6382f31dcfe3caaec4038fa9e939bbb270bpokebikecommon161devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
