/*
 * Holds a task id and its parameter map in final fields. The getter returns that same map object,
 * not a copy.
 */
package com.pelralin.logic;

import java.util.Map;

/**
 * MainService 处理的任务
 */
public class Task {

	private final int taskID;
	private final Map<String, Object> taskParam;

	public Task(int taskID, Map<String, Object> taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map<String, Object> getTaskParam() {
		return taskParam;
	}
}
