/*
 * Circular buffer shared by a writer and a reader: put blocks while the buffer is full, take
 * blocks while it is empty, and each change wakes the other side. After close, put drops whatever
 * it has left, while take still drains the stored bytes and throws only once the buffer is empty.
 */
package com.pelralin.util;

/**
 * 有界阻塞字节队列：蓝牙收到的字节按到达顺序取出（0..255）；关闭后取空时抛 InterruptedException
 */
public class ByteArrayQueue {

	private final byte[] buffer;
	private int head;
	private int size;
	private boolean closed;

	public ByteArrayQueue(int capacity) {
		buffer = new byte[capacity];
	}

	public synchronized void put(byte[] data) throws InterruptedException {
		for (byte b : data) {
			while (size == buffer.length && !closed) {
				wait();
			}
			if (closed) {
				return;
			}
			// Example: with capacity 4, head 3 and size 2, the byte is written at index 1.
			buffer[(head + size) % buffer.length] = b;
			size++;
			notifyAll();
		}
	}

	public synchronized int take() throws InterruptedException {
		while (size == 0) {
			if (closed) {
				throw new InterruptedException("closed");
			}
			wait();
		}
		int b = buffer[head] & 0xFF;
		head = (head + 1) % buffer.length;
		size--;
		notifyAll();
		return b;
	}

	/** 取满整个数组 */
	public void take(byte[] b) throws InterruptedException {
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) take();
		}
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}
}
