/*
 * Runs as a thread that writes 's' once to the connection's output stream. Every 50 ms it then
 * advances time by 0.05. On every second tick it marks the connection as waiting for an A/D
 * reading, starts receiving and writes 'w'. softStop ends the loop after the current tick.
 */
package jst;

import java.io.IOException;
import java.io.OutputStream;

// Starts the module and periodically requests a new A/D reading
public class Waker extends Thread {
	/**
	 * Volatile so a softStop call from another thread is seen by the loop.
	 */
	private volatile boolean running;
	private OutputStream os;
	private SerialConnection sc;
	private int counter=0;
	
	public Waker(SerialConnection sc){
		this.sc=sc;
		this.os=sc.os;
	}
	
	double time=1.0,tConst=9765.625;
	public void send(){
		int pom=(int)(time * tConst);
	}
	
	@Override
	public void run() {
		running = true;
		try{
			os.write('s');
		}catch (IOException e) {
			e.printStackTrace();
		}
		while (running) {
			try {
				sleep(50);
				time+=0.05;
				counter++;

				send();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try{
				if( counter%2 == 0 ){
					sc.isWait4AD = true;
					sc.startReceive();
					os.write('w');
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void softStop(){
		running=false;
	}
}
