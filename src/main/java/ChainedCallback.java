// A callback that updates the owner's progress state and delegates to an optional next callback
final class ChainedCallback implements TaskCallback{

   public ChainedCallback(LicenseChecker licensechecker, TaskCallback task)
   {
       super();
       owner = licensechecker;
       next = task;
   }

   public final void onFinish()
   {
       owner.hideProgress();
       if(next != null)
           next.onFinish();
   }


   /**
    * Progress is hidden first. Without a next callback the owner shows the error itself, so the
    * error is always passed on.
    */
   public final void onError(Exception ex)
   {
       owner.hideProgress();
       if(next != null)
           next.onError(ex);
       else
           owner.showError(ex);
   }



   /**
    * Progress is shown before the next callback's onStart runs.
    */
   public final void onStart()
   {
       owner.showProgress();
       if(next != null)
           next.onStart();
   }

   private final LicenseChecker owner;
   private final TaskCallback next;

}
