package com.tormevex.sdk.net;

import com.tormevex.sdk.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class ThreadPool {
	
	/**
	 * the default pool size of the ThreadPool instance.
	 */
	protected static int defaultPoolSize = 3;
	
	private static final String TAG = ThreadPool.class.getSimpleName();
	
	/**
	 * the workers.
	 */
	protected WorkerThread[] workers;
	
	
	
	/**
	 * the pool size of the ThreadPool instance.
	 */
	protected int poolSize = defaultPoolSize;
	
	/**
	 * the queue to hold task orders.
	 */
	private final LinkedBlockingQueue<Runnable> taskQueue;
	
	/**
	 * the unique instance of the ThreadPool.
	 */
	private static ThreadPool instance = null;


	/**
	 * ctor.
	 * 
	 * @param poolSize the pool size, or 0 for defaultPoolSize.
	 */
	private ThreadPool(int poolSize)
	{
		if (poolSize != 0)
		{
			this.poolSize = poolSize;
		}
		
		taskQueue = new LinkedBlockingQueue<Runnable>();
		
		if (workers == null)
		{
			startWorkers();
		}
	}

	/**
	 * to get the unique instance of the ThreadPool with the pool size is defaultPoolSize
	 * @return the unique instance of the ThreadPool.
	 */
	public static synchronized ThreadPool getInstance()
	{
		return ThreadPool.getInstance(0);
	}
	
	/**
	 * to get the unique instance of the ThreadPool with the pool size you decided by param poolSize
	 * @param poolSize the pool size.
	 * @return the unique instance of the ThreadPool.
	 */
	public static synchronized ThreadPool getInstance(int poolSize)
	{
		if (instance == null)
		{
			instance = new ThreadPool(poolSize);
		}
		
		return instance;
	}

	/**
	 * start the threads.
	 */
	protected void startWorkers()
	{
		workers = new WorkerThread[this.poolSize];
		
		for (int i = 0; i < this.poolSize; i++)
		{
			workers[i] = new WorkerThread();
			workers[i].start();
		}
	}
	

	
	/*
	 * worker thread class.
	 */
	class WorkerThread extends Thread
	{
	
		private boolean stopped;
		
		Runnable currentTask;
		
		/**
		 * ctor.
		 */
		public WorkerThread() {
			stopped = false;
			currentTask = null;
		}
		
		public boolean isExecuting(Runnable task)
		{
			if (task == null)
			{
				return false;
			}
			
			synchronized (taskQueue)
			{
				return task.equals(currentTask);
			}
		}
		
		/**
		 * override run() of the Thread class.
		 */
		@Override
		public void  run() {
			
			while (!stopped)
			{
				synchronized (taskQueue)
				{
					while (taskQueue.isEmpty())
					{
						try {
							taskQueue.wait();  
						} catch (InterruptedException e) {
						}
					}
					
					try {
						currentTask = taskQueue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// to run the task.
				try{
					if (currentTask != null)
					{
						currentTask.run();
					}
					currentTask = null;
				}catch(RuntimeException e){
					Logger.logInfoIfEnabled("debug_init", "error=" + e.getMessage());
					currentTask = null;
				}
			}
		}

	}	
	
	public boolean isExecuting(Runnable r)
	{
		boolean result = false;
		for (int i = 0; i < this.poolSize; i++)
		{
			result |= workers[i].isExecuting(r);
			
			if (result)
			{
				break;
			}
		}
		return result;
	}
	
	protected void enqueueIfAbsent(Runnable r) {
		
		synchronized (taskQueue) {
			try {
				boolean contains = taskQueue.contains(r);
				boolean executing = isExecuting(r);
				if (!(contains || executing)){
					taskQueue.put(r);
					// if there are some workers waiting, to notify.  
					taskQueue.notifyAll();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void enqueueAtFront(Runnable r) {
		synchronized (taskQueue) {
			try {
				boolean contains = taskQueue.contains(r);
				boolean executing = isExecuting(r);
				
				if (executing)
						return;
				
				if (contains)
						taskQueue.remove(r);
				
				LinkedBlockingQueue<Runnable> tmp = new LinkedBlockingQueue<Runnable>();
				taskQueue.drainTo(tmp);
				taskQueue.put(r);
				taskQueue.addAll(tmp);
				
				// if there are some workers waiting, to notify.  
				taskQueue.notifyAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
				
			}
		}
	}
	
}
