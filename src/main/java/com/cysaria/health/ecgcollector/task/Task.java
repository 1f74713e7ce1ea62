package com.cysaria.health.ecgcollector.task;

/**
 * 任务接口
 */
public interface Task<E> extends Runnable {
    /**
     * 添加到任务的结果，成功不代表完成，num -2 为任务存在 ,0 为添加失败 , 1 为添加成功
     */
    int RES_EXIST = -2;
    int RES_FAIL = 0;
    int RES_SUCC = 1;

    /**
     * 停止任务
     */
    void stop();

    /**
     * 清理资源
     */
    void clear();

    /**
     * 添加元素到队列
     */

    int addQueue(E element);


}
