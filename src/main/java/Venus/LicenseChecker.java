/*
 * Watches the expiry time of PremiumLicense in a loop that wakes once a day. run sorts the time
 * left into a level from 0 to 11 and, only when the level rises above the last one acted on, calls
 * showNotice. showNotice shows a warning or expiry dialog on its own thread, waits five seconds,
 * stops that thread and reports a code and the message to the ActionHandler. At level 11 the
 * process exits a minute later.
 */
package Venus;

import Venus.manager.ManagerUI;

import com.galberio.swing.ActionHandler;
import com.galberio.util.PremiumLicense;

import java.util.Date;

import javax.swing.JOptionPane;

public class LicenseChecker implements Runnable {

	private ActionHandler handler;
	static ManagerUI manager;
	/**
	 * Highest level already acted on, starting at 0, so each band triggers once; it never
	 * decreases, so a later expiry gives no notice until a higher level is reached.
	 */
	private int level;
	/**
	 * Static and written by the dialog thread; showNotice reads it after its wait, so if the
	 * dialog has not set it yet, the previous value (initially null) is passed on.
	 */
	private static String message;



		/**
		 * manager is static, so the manager from the most recently built instance is shared by all
		 * instances.
		 */
		LicenseChecker(ActionHandler handler, ManagerUI manager) 
	{
		this.handler = handler;
		LicenseChecker.manager = manager;
	}

		public void run() 
	{
		while (true) 
		{
			try {
				// The first check happens one day after start, not at once.
				Thread.sleep(24 * 60 * 60 * 1000); // one day.

				// classify how close the expiry time is: within 90, 75, 60, 52,
				// 44, 36, 28, 21, 14, 7 days of it, or past it; 0 otherwise.
				int current = 0;
				// Example: with 40 days left, the 90-day test passes, the 75, 60, 52 and 44-day
				// tests fail and the 36-day test passes, giving 5.
				if (PremiumLicense.getExpiryTime() - (90L * 24L * 60L * 60L * 1000L) <= System
						.currentTimeMillis()) 
				{
					if (PremiumLicense.getExpiryTime()
							- (75L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 1;
					} else if (PremiumLicense.getExpiryTime()
							- (60L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 2;
					} else if (PremiumLicense.getExpiryTime()
							- (52L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 3;
					} else if (PremiumLicense.getExpiryTime()
							- (44L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 4;
					} else if (PremiumLicense.getExpiryTime()
							- (36L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 5;
					} else if (PremiumLicense.getExpiryTime()
							- (28L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 6;
					} else if (PremiumLicense.getExpiryTime()
							- (21L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 7;
					} else if (PremiumLicense.getExpiryTime()
							- (14L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 8;
					} else if (PremiumLicense.getExpiryTime()
							- (7L * 24L * 60L * 60L * 1000L) > System
							.currentTimeMillis()) 
					{
						current = 9;
					} else 
						if (PremiumLicense.getExpiryTime() > System
							.currentTimeMillis()) 
					{
						current = 10;
					} else 
						if (PremiumLicense.getExpiryTime() < System
							.currentTimeMillis()) 
					{
						// An expiry exactly equal to the current time matches neither branch and
						// leaves current at 0.
						current = 11;
					}
				}

				// test if current is greater than previous level, 
				// then 90, 75, 60, 52, 44, 36, 28, 21, 14, 7 days to expiry or
				// expired.
				if (current > level) 
				{
					// Levels 1 to 5 pass codes 5 down to 1 and levels 6 to 10 pass code 0. A jump
					// past several levels gives only the notice for the level reached.
					switch (current) 
					{
								case 1:
									showNotice(1, 5);
										break;


								case 2:
									showNotice(1, 4);
											break;


								case 3:
									showNotice(1, 3);
											break;

								case 4:
									showNotice(1, 2);
											break;



								case 5:
									showNotice(1, 1);
											break;
								case 6:
									showNotice(1, 0);
											break;

								case 7:
									showNotice(1, 0);
											break;
								case 8:
									showNotice(1, 0);
											break;

								case 9:
									showNotice(1, 0);
											break;
								case 10:
									showNotice(1, 0);
											break;

								case 11:
									showNotice(2, 0);
									try 
									{
										// A minute after the expiry notice the process exits, so
										// the break below is never reached.
										Thread.sleep(60 * 1000);
									} 
									catch (InterruptedException e) 
									{
									}
									System.exit(0);
									break;
								default:
									break;
					}
					level = current;
				}
			} catch (Exception e) 
			{
				// Any exception is printed and the loop goes on to the next day's sleep.
				e.printStackTrace();
			}
		}
	}


	private void showNotice(int severity, int code) 
	{
		// The dialog runs on its own thread because showMessageDialog blocks until dismissed, and
		// showNotice must continue after five seconds.
		Thread thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				switch (severity) 
				{
					case 1:


						message = "The license will expire on " + new Date(PremiumLicense.getExpiryTime()) + ".";

						JOptionPane.showMessageDialog(null, message, "PowerNETGuard", JOptionPane.WARNING_MESSAGE);



						break;
					case 2:


						message = "The license expired on " + new Date(PremiumLicense.getExpiryTime()) + ". PowerNETGuard will now quit.";

						JOptionPane.showMessageDialog(null, message, "PowerNETGuard", JOptionPane.ERROR_MESSAGE);


						break;

				}

			}
		});

		thread.start();
		try 
		{
			Thread.sleep(5 * 1000);
		} 
		catch (InterruptedException e) 
		{
		}
		// Ends the dialog thread after five seconds, whether or not the user has dismissed the
		// dialog.
		thread.stop();

		// The handler gets the code and whatever message holds at this moment.
		handler.notifyAlarm(code, manager, message);
	}
}
