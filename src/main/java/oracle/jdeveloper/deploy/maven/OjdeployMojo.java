/*
 * Runs the ojdeploy command-line tool from a Maven build. execute turns the configured fields into
 * an argument list, logs that list, starts the process and copies its combined output into the
 * Maven log. It fails the build on a nonzero exit code. Unset booleans stay false and unset
 * strings stay null, and both are then left off the command line.
 */
package oracle.jdeveloper.deploy.maven;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Jdeveloper deployment packager
 */
@Mojo(name = "ojdeploy")
public class OjdeployMojo extends AbstractMojo {

  /**
   * Argument vector passed unchanged to ProcessBuilder; execute only appends to it, in the order
   * the field checks appear.
   */
  private List<String> params = new ArrayList<String>();
  /**
   * Each boolean below adds its single dash-prefixed switch when true and nothing otherwise.
   */
  @Parameter
  private boolean buildfileschema;
  @Parameter
  private boolean nocompile;
  @Parameter
  private boolean nodependents;
  @Parameter
  private boolean clean;
  @Parameter
  private boolean nodatasources;
  @Parameter
  private boolean forcerewrite;
  @Parameter
  private boolean updatewebxmlejbrefs;
  @Parameter
  private boolean failonwarning;
  @Parameter
  private boolean ojserver;
  /**
   * Path of the program to run; ProcessBuilder takes the first list element as the command, so
   * this must be set for the other arguments to reach ojdeploy.
   */
  @Parameter
  private String ojdeploy;
  /**
   * Each string below adds a switch followed by its value as a separate argument, e.g. workspace
   * "app.jws" and profile "ear" give "-workspace", "app.jws", "-profile", "ear".
   */
  @Parameter
  private String workspace;
  @Parameter
  private String project;
  @Parameter
  private String profile;
  @Parameter
  private String buildfile;
  @Parameter
  private String basedir;
  @Parameter
  private String outputfile;
  @Parameter
  private String define;
  @Parameter
  private String statuslogfile;
  @Parameter
  private String timeout;
  @Parameter
  private String stdout;
  @Parameter
  private String stderr;
  @Parameter
  private String address;

  public void execute() throws MojoExecutionException {
    if (this.ojdeploy != null) {
      this.params.add(this.ojdeploy);
    }
    if (this.buildfileschema) {
      this.params.add("-buildfileschema");
    }
    if (this.nocompile) {
      this.params.add("-nocompile");
    }
    if (this.nodependents) {
      this.params.add("-nodependents");
    }
    if (this.clean) {
      this.params.add("-clean");
    }
    if (this.nodatasources) {
      this.params.add("-nodatasources");
    }
    if (this.forcerewrite) {
      this.params.add("-forcerewrite");
    }
    if (this.updatewebxmlejbrefs) {
      this.params.add("-updatewebxmlejbrefs");
    }
    if (this.failonwarning) {
      this.params.add("-failonwarning");
    }
    if (this.ojserver) {
      this.params.add("-ojserver");
    }
    if (this.workspace != null) {
      this.params.add("-workspace");
      this.params.add(this.workspace);
    }
    if (this.project != null) {
      this.params.add("-project");
      this.params.add(this.project);
    }
    if (this.profile != null) {
      this.params.add("-profile");
      this.params.add(this.profile);
    }
    if (this.buildfile != null) {
      this.params.add("-buildfile");
      this.params.add(this.buildfile);
    }
    if (this.basedir != null) {
      this.params.add("-basedir");
      this.params.add(this.basedir);
    }
    if (this.outputfile != null) {
      this.params.add("-outputfile");
      this.params.add(this.outputfile);
    }
    if (this.define != null) {
      this.params.add("-define");
      this.params.add(this.define);
    }
    if (this.statuslogfile != null) {
      this.params.add("-statuslogfile");
      this.params.add(this.statuslogfile);
    }
    if (this.timeout != null) {
      this.params.add("-timeout");
      this.params.add(this.timeout);
    }
    if (this.stdout != null) {
      this.params.add("-stdout");
      this.params.add(this.stdout);
    }
    if (this.stderr != null) {
      this.params.add("-stderr");
      this.params.add(this.stderr);
    }
    if (this.address != null) {
      this.params.add("-address");
      this.params.add(this.address);
    }
    // Joined with a space after each element, only for the log line; no quoting is added, so
    // values containing spaces read ambiguously there, though the process receives them intact.
    String cmd = "";
    for (String s : this.params) {
      cmd += s + " ";
    }
    getLog().info(cmd);
    try {
      ProcessBuilder pb = new ProcessBuilder(this.params);
      // Merging stderr into stdout lets the one reader below drain both, so the child cannot stall
      // on a full error pipe that nothing reads.
      pb.redirectErrorStream(true);
      Process p = pb.start();
      // Decodes with the platform default charset and reads until end of stream, which comes when
      // the process closes its output.
      try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        String line = br.readLine();
        while (line != null) {
          getLog().info(line);
          line = br.readLine();
        }
      }
      // Runs only after the output has reached end of stream, so the wait does not hang on output
      // left unread.
      p.waitFor();
      // Any exit code but zero, negative ones included, fails the build.
      if (p.exitValue() != 0) {
        throw new MojoExecutionException("Ojdeploy ERRORLEVEL = " + p.exitValue());
      }
    } catch (Exception e) {
      // Also catches the exit-code exception from just above and any InterruptedException,
      // rewrapping each with only its message; the original exception is not attached as cause.
      throw new MojoExecutionException(e.getMessage());
    }
  }
}
