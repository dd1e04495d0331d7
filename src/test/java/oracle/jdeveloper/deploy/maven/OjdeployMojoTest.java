/*
 * Tests that the mojo runs an external ojdeploy program with options given through private fields
 * and reports through its Maven log. Each test builds a mojo with the mojo helper, which sets the
 * program path, turns on nocompile and captures every info message in the shared logged list. It
 * then checks either that list or the exception thrown by execute.
 */
package oracle.jdeveloper.deploy.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Test;

public class OjdeployMojoTest {

  /**
   * Holds info messages in arrival order, and JUnit creates a new test instance for each test
   * method.
   */
  private final List<String> logged = new ArrayList<String>();

  private OjdeployMojo mojo(String ojdeploy) throws Exception {
    OjdeployMojo mojo = new OjdeployMojo();
    set(mojo, "ojdeploy", ojdeploy);
    set(mojo, "nocompile", true);
    mojo.setLog(new SystemStreamLog() {
      @Override
      public void info(CharSequence content) {
        logged.add(content.toString());
      }
    });
    return mojo;
  }

  // Sets a private field as Maven's injection of a <configuration> element does.
  private static void set(OjdeployMojo mojo, String name, Object value) throws Exception {
    Field field = OjdeployMojo.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(mojo, value);
  }

  @Test
  public void runsOjdeployWithConfiguredOptionsAndLogsItsOutput() throws Exception {
    OjdeployMojo mojo = mojo("stubs/ojdeploy");
    set(mojo, "workspace", "My App.jws");
    set(mojo, "profile", "webapp");
    mojo.execute();
    // The first entry is the command line the mojo logs, with a trailing space and the workspace
    // unquoted. The later entries are lines from the stub, one per argument, so "My App.jws"
    // arrived as a single argument.
    assertEquals(Arrays.asList(
        "stubs/ojdeploy -nocompile -workspace My App.jws -profile webapp ",
        "-nocompile", "-workspace", "My App.jws", "-profile", "webapp"), logged);
  }

  @Test
  public void failsWhenOjdeployFailsOrCannotStart() throws Exception {
    try {
      mojo("stubs/ojdeploy").execute();
      fail("ojdeploy without a workspace must fail the build");
    } catch (MojoExecutionException e) {
      // With no workspace, the stub's failing exit status is expected to surface as this message.
      assertEquals("Ojdeploy ERRORLEVEL = 1", e.getMessage());
    }
    assertTrue(logged.toString(), logged.contains("ojdeploy: -workspace or -buildfile is required"));

    try {
      // A path that does not exist must also raise MojoExecutionException, and its message must
      // name that path.
      mojo("stubs/missing-ojdeploy").execute();
      fail("a missing ojdeploy must fail the build");
    } catch (MojoExecutionException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("stubs/missing-ojdeploy"));
    }
  }
}
