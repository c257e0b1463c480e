/*
 * Subclass of AdvancedAsyncTask with an empty body, so it behaves the same as its parent.
 */
package ir.dalberen.ips.MyClass;

public abstract class AsyncTask<Params, Progress, Result> extends AdvancedAsyncTask<Params, Progress, Result> {
}
