package Venus;

/**
 * Thread whose run calls UPSAgent.shutdownUps.
 */
class RielloSdhook extends Thread {

    public void run() {
        ((UPSAgent) null).shutdownUps();
    }
}
