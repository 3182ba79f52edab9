package Venus;

/** Runnable che rende visibile lo splash della finestra principale.
 */
class SplashRunnable implements Runnable
{
	private UPSetup owner;

	SplashRunnable(UPSetup owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		// The owner and its splash window must be set before this runs.
		owner.splashWindow.setVisible(true);
	} 
}
