package com.garlavo.common.connection.image;

import android.view.View;

import com.garlavo.common.assist.task.TaskContext;

/**
 * One image for {@link ImageFetcher}: the uri to load and the view that shows it, loaded on the
 * threads of the given task context.
 */
public class ImageTask {

    public String uri;
    public View view;

    final TaskContext taskContext;

    private ImageTask(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public static ImageTask obtain(TaskContext taskContext) {
        return new ImageTask(taskContext);
    }
}
