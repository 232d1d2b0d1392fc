package dallevan;

/**
 * 服务管理实现接口
 */
public interface ServiceImpl extends MsgBackend {
  /**
   * 资源根目录
   *
   * @return 根目录
   */
  String rootPath();

  /**
   * 静态资源路径
   *
   * @return 静态资源路径
   */
  String staticPath();

  /**
   * 上传回调
   *
   * @param info 上传文件回调
   */
  void addFileCallback(String info);

  /**
   * Ping时传递的值
   *
   * @return Ping时传递的值
   */
  String pingValue();

  /**
   * 服务器关闭回调
   *
   * @param info 关闭回调
   */
  void serverShutdownCallback(String info);

  /**
   * 获得文件mime类型
   *
   * @param suffix 后缀名
   * @return mime类型
   */
  String getMimeType(String suffix);

  /**
   * 获得缓存目录
   *
   * @return 缓存目录
   */
  String getCacheDir();

  /**
   * 服务端口
   *
   * @return 服务端口
   */
  long getPort();

  /**
   * 缩略图
   */
  String thumbImageInfo(String srcImg) throws InterruptedException;

  /**
   * 用户账号信息
   */
  String getUser();

  /**
   * 密码
   *
   * @return 密码
   */
  String getPass();
}
