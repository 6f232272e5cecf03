package app.base;

/**
 * 占位类 无实际逻辑
 */
public class ReservedStub {

}
