// -------------
// Progress notifications for a background task
// -------------
interface TaskCallback{
  		public void onStart();

  		public void onFinish();

  		/**
  		 * Reports a failure; both callbacks in these files pass ex on to their owner.
  		 */
  		public void onError(Exception ex);
  	}
